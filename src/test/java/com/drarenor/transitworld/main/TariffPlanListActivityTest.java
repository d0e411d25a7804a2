/*
 * Checks that the fare list has two entries and what each opens. The first row starts the picture
 * viewer, which is built from that intent and checked by the colour of its centre pixel. The
 * second row starts the web view screen, checked by the address it loads.
 */
package com.drarenor.transitworld.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.drarenor.transitworld.jaipur.R;
import com.drarenor.transitworld.main.activities.GenericWebViewActivity;
import com.drarenor.transitworld.widgets.TransitMapViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes bitmaps hold real pixels, which shownPixel needs to read a colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TariffPlanListActivityTest {

    @Test
    public void faresOpenAsPictureOrWebPage() {
        TariffPlanListActivity activity = Robolectric.buildActivity(TariffPlanListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.planListView);
        assertEquals(2, list.getAdapter().getCount());

        // Clicking the row records the started intent, which is then used to build the target
        // screen for real.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent image = shadowOf(activity).getNextStartedActivity();
        // The expected colour is compared as an ARGB int against the picture's centre pixel.
        assertEquals(0xFF43A047, TransitMapListActivityTest.shownPixel(
                Robolectric.buildActivity(TransitMapViewerActivity.class, image).setup().get()));

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent page = shadowOf(activity).getNextStartedActivity();
        WebView web = Robolectric.buildActivity(GenericWebViewActivity.class, page).setup().get().findViewById(R.id.webview);
        // The web view's last loaded address shows which page the second row leads to.
        assertEquals("https://transport.rajasthan.gov.in/jctsl", shadowOf(web).getLastLoadedUrl());
    }
}
