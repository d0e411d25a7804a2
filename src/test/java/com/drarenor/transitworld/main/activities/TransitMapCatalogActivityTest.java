/*
 * Checks the map catalog against the stub server. A row tap downloads the map into the app's
 * external files and opens the viewer on it. A second tap during the download must not start a
 * second download or viewer, and a long press deletes the file.
 */
package com.drarenor.transitworld.main.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.drarenor.transitworld.jaipur.R;
import com.drarenor.transitworld.widgets.TransitMapViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TransitMapCatalogActivityTest {

    @Test
    public void tapDownloadsTheMapIntoExternalFilesAndOpensItLongPressDeletesIt() throws Exception {
        // The catalog and its downloads are served by the local stub server.
        StubServer.start();
        TransitMapCatalogActivity activity = Robolectric.buildActivity(TransitMapCatalogActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.transitMapItemList);
        assertEquals(3, list.getAdapter().getCount());

        View row = list.getAdapter().getView(0, null, list);
        row.performClick();
        row.performClick(); // tapped again while downloading: still one download, one viewer
        Intent viewer = null;
        // Polls up to 250 times at 20 ms, idling the main looper so the download's completion is
        // delivered and the viewer gets started.
        for (int i = 0; i < 250 && viewer == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            viewer = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(viewer);
        // A further wait catches a second viewer started by the double tap; none may appear.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(TransitMapViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The default is true, so only an explicit false passes: the map is opened from files, not
        // from bundled assets.
        assertFalse(viewer.getBooleanExtra("isFromAssets", true));
        assertNotNull(((ImageView) Robolectric.buildActivity(TransitMapViewerActivity.class, viewer).setup().get()
                .findViewById(R.id.mapImage)).getDrawable());
        File map = new File(activity.getExternalFilesDir(""), "jaipur_bus_network.png");
        // The saved file must be byte for byte the stub server's copy.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/maps/jaipur_bus_network.png").toPath()),
                Files.readAllBytes(map.toPath()));

        // Long press deletes the downloaded file from external storage.
        row.performLongClick();
        assertFalse(map.exists());
    }
}
