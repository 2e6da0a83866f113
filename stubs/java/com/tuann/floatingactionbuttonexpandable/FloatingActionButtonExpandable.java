/*
 * Stand-in for the FloatingActionButtonExpandable view, which no package registry serves: a round
 * button whose label shows when expanded and hides when collapsed. Only the members the app calls.
 */
package com.tuann.floatingactionbuttonexpandable;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FloatingActionButtonExpandable extends LinearLayout {
    private final TextView label;

    public FloatingActionButtonExpandable(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable fond = new GradientDrawable();
        fond.setColor(Color.parseColor("#FFFF8F00"));
        fond.setCornerRadius(100f);
        setBackground(fond);
        int marge = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(marge, marge, marge, marge);
        TextView plus = new TextView(context);
        plus.setText("+");
        plus.setTextColor(Color.BLACK);
        addView(plus);
        label = new TextView(context);
        label.setTextColor(Color.BLACK);
        label.setPadding(marge / 2, 0, 0, 0);
        addView(label);
    }

    public void setContent(String content) {
        label.setText(content);
    }

    /**
     * animated is ignored here, in expand and collapse alike: the label shows or hides at once,
     * where the library animates it.
     */
    public void expand(boolean animated) {
        label.setVisibility(View.VISIBLE);
    }

    public void collapse(boolean animated) {
        label.setVisibility(View.GONE);
    }
}
