package com.evlevan.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PanelAnimatorTest {

    /** Each bounce takes the panel to 95% of its height and back; then it can be animated to a new height. */
    @Test
    public void bouncesThePanelTheTimesAskedThenAnimatesItsHeight() {
        View panel = panel();
        // 200 is the panel's full height. Two bounces give 190, 200, 190, 200, where 190 is 95% of
        // 200.
        PanelAnimator.getInstance(200, panel).bounce(2);
        assertEquals(Arrays.asList(190, 200, 190, 200), heights(panel));

        // The panel ends at the second argument, 120.
        PanelAnimator.getInstance(200, panel).animateHeight(300, 120);
        // Called only to let up to 10 s of the animation run.
        heights(panel);
        assertEquals(120, panel.getLayoutParams().height);
    }

    /** A panel of a new screen is the one animated, and a negative count does not bounce. */
    @Test
    public void animatesTheLatestPanelAndNotForANegativeCount() {
        PanelAnimator.getInstance(200, panel()).bounce(0);
        View next = panel();
        // getInstance with a new view animates that view, not the panel from the earlier call.
        PanelAnimator.getInstance(200, next).bounce(1);
        assertEquals(Arrays.asList(190, 200), heights(next));

        PanelAnimator.getInstance(200, next).bounce(-1);
        // With -1 the height never changes in 10 s.
        assertEquals(Arrays.asList(), heights(next));
    }

    private static View panel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View panel = new View(activity);
        // The panel starts at 200, the height that heights() compares its first reading against.
        root.addView(panel, new FrameLayout.LayoutParams(100, 200));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        return panel;
    }

    /** The heights the panel takes over the next 10 s. */
    private static List<Integer> heights(View panel) {
        List<Integer> heights = new ArrayList<>();
        // 500 steps of 20 ms give 10 s of looper time.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            int height = panel.getLayoutParams().height;
            // A height is kept only when it differs from the last one kept, or from 200 for the
            // first. So a height held over several steps is listed once.
            if (height != (heights.isEmpty() ? 200 : heights.get(heights.size() - 1))) heights.add(height);
        }
        return heights;
    }
}
