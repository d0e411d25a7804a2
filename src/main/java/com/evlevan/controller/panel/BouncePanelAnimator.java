/*
 * Bounces the panel view. One bounce dips the view from its stored panel height to 95% of it on an
 * accelerate-decelerate curve, then springs it back on a bounce curve. The method reschedules
 * itself every two seconds until count bounces are done.
 */
package com.evlevan.controller.panel;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;

import com.evlevan.animation.HeightAnimation;

public class BouncePanelAnimator extends BasePanelAnimator {

    public BouncePanelAnimator(int panelHeight, View container) {
        super(panelHeight, container);
    }

    @Override
    public void bounce(int count) {
        // A count of zero or less, or a disabled animator, ends the chain.
        if (count <= 0 || !enabled)
            return;
        // Example: height 300 gives offset 285, and the cast truncates toward zero.
        int offset = (int) (height * 0.95);
        int duration = 300;
        final HeightAnimation bounceBackAnimation = new HeightAnimation(view, offset, height);
        bounceBackAnimation.setDuration(duration);
        bounceBackAnimation.setInterpolator(new BounceInterpolator());
        // The spring-back waits 300 ms after the dip finishes before it starts.
        bounceBackAnimation.setStartOffset(duration);

        final HeightAnimation bounceAnimation = new HeightAnimation(view, height, offset);
        bounceAnimation.setDuration(duration);
        bounceAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.startAnimation(bounceBackAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        view.startAnimation(bounceAnimation);
        final int finalCount = count - 1;
        // Each call posts the next one with count minus one, so count 3 gives bounces at about 0,
        // 2 and 4 seconds.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                bounce(finalCount);
            }
        }, 2000L);

    }

}
