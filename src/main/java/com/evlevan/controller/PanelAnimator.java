package com.evlevan.controller;

import android.view.View;

import com.evlevan.controller.panel.BasePanelAnimator;
import com.evlevan.controller.panel.BouncePanelAnimator;

/**
 * Singleton wrapper around a panel animator. {@code BouncePanelAnimator} is used by default; another
 * {@code BasePanelAnimator} can be set with {@link #setAnimator(BasePanelAnimator)}.
 */
public class PanelAnimator {
    /**
     * A single shared instance that keeps a reference to its panel view until a different panel
     * replaces it.
     */
    private static PanelAnimator instance;
    private BasePanelAnimator animator;
    private final View panel;

    private PanelAnimator(int panelHeight, View container) {
        animator = new BouncePanelAnimator(panelHeight, container);
        panel = container;
    }

    /**
     * Synchronized so concurrent callers cannot create two instances for the same panel.
     */
    private synchronized static void ensureInstance(int panelHeight, View panel) {
        // A new panel, such as that of a recreated screen, gets a new animator.
        if (PanelAnimator.instance == null || PanelAnimator.instance.panel != panel) {
            PanelAnimator.instance = new PanelAnimator(panelHeight, panel);
        }
    }

    /**
     * panelHeight is used only when a new instance is created; for the same panel, later heights
     * are ignored.
     */
    public static PanelAnimator getInstance(int panelHeight, View container) {
        ensureInstance(panelHeight, container);
        return PanelAnimator.instance;
    }

    /**
     * An animator set here is discarded when a different panel creates a new instance, which
     * starts again with BouncePanelAnimator.
     */
    public void setAnimator(BasePanelAnimator animator) {
        this.animator = animator;
    }

    public void setEnabled(boolean enabled) {
        animator.setEnabled(enabled);
    }

    public void bounce(int count) {
        animator.bounce(count);
    }

    public void animateHeight(int duration, int end) {
        animator.animateHeight(duration, end);
    }

}
