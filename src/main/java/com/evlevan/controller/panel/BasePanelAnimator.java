/*
 * Holds the state shared by panel animators and animates height. Subclasses supply bounce, and
 * animateHeight moves the view from its current measured height to a target size.
 */
package com.evlevan.controller.panel;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.evlevan.animation.HeightAnimation;

public abstract class BasePanelAnimator {
    protected int height;
    protected boolean enabled;
    protected View view;

    public BasePanelAnimator(int panelHeight, View container) {
        this.enabled = true;
        this.height = panelHeight;
        this.view = container;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public abstract void bounce(int count);

    public void animateHeight(int duration, int end) {
        // Starting from the measured height makes the animation continue from wherever the view is
        // now, decelerating toward end.
        HeightAnimation heightAnim = new HeightAnimation(view, view
                .getMeasuredHeight(), end);
        heightAnim.setDuration(duration);
        heightAnim.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(heightAnim);
    }

}
