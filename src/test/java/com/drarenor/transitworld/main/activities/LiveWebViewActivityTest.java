/*
 * Checks that the live map screen turns the lat, lng and zoomLevel extras into the query of the
 * page its web view loads.
 */
package com.drarenor.transitworld.main.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.drarenor.transitworld.jaipur.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LiveWebViewActivityTest {

    @Test
    public void opensTheLiveMapAtTheGivenPlaceAndZoom() {
        // All three extras are passed as strings.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveWebViewActivity.class)
                .putExtra("lat", "26.9196").putExtra("lng", "75.788").putExtra("zoomLevel", "15");
        LiveWebViewActivity activity = Robolectric.buildActivity(LiveWebViewActivity.class, intent).setup().get();

        WebView webView = activity.findViewById(R.id.webview);
        // The values go into the query as given, with lng sent as "lon" and zoomLevel as "zoom".
        assertEquals("https://www.livemap24.com/?lat=26.9196&lon=75.788&zoom=15", shadowOf(webView).getLastLoadedUrl());
    }
}
