/*
 * A list view that reports a height tall enough for all its rows, so it can sit inside a scrolling
 * parent without scrolling itself.
 */
package com.mellevel.www.mellevel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NonScrollListView extends ListView {
    public NonScrollListView(Context context) {
        super(context);
    }
    public NonScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public NonScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // hauteur maximale pour afficher toute la liste sans défilement
        int heightMeasureSpec1 = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2 , MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec1);
        // Writing the measured height into the layout params fixes the view at the full height of
        // its content.
        getLayoutParams().height = getMeasuredHeight();
    }
}
