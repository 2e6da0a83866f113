package com.mellevel.www.mellevel;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout height linearly from a start height to a target height. setParams must
 * be called before the animation runs, or both values stay 0.
 */
public class ResizeAnimation extends Animation {

    private  View view;
    private int startHeight;
    private int deltaHeight;

    public ResizeAnimation(View view){
        this.view = view;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: start 100 and target 300 give a delta of 200, so at interpolatedTime 0.5 the
        // height is 200; requestLayout applies it.
        view.getLayoutParams().height = (int)(startHeight + deltaHeight * interpolatedTime);
        view.requestLayout();
    }

    public void setParams(int startHeight, int height){
        this.startHeight = startHeight;
        this.deltaHeight=height - startHeight;
    }

    @Override
    public void setDuration(long durationMillis) {
        super.setDuration(durationMillis);
    }

    @Override
    public boolean willChangeBounds() {
        // True tells the framework that the view's bounds change during the animation.
        return true;
    }
}
