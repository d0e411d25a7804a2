/*
 * Resizes a view by rewriting its layout height on every frame, moving linearly in interpolated
 * time from a start height to an end height.
 */
package com.evlevan.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation {

    protected final int startHeight;
    protected final View target;
    protected float heightDelta;

    public HeightAnimation(View target, int startHeight, int endHeight) {
        this.target = target;
        this.startHeight = startHeight;
        this.heightDelta = endHeight - startHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation
            transformation) {
        // Example: start 200 and end 100 give a delta of -100, so at interpolated time 0.5 the
        // height is 150; the int cast truncates.
        float newHeight = startHeight + heightDelta * interpolatedTime;
        target.getLayoutParams().height = (int) newHeight;
        target.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

}
