/*
 * Checks the map list's three rows and where each one leads. A row tap is simulated with
 * performItemClick, and the recorded started intent is used to build the target screen. That
 * screen is then checked through the centre pixel of its first bitmap picture. shownPixel is
 * package-visible so the fare list tests reuse it for their own picture check.
 */
package com.drarenor.transitworld.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarenor.transitworld.jaipur.R;
import com.drarenor.transitworld.widgets.TransitMapViewerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode gives bitmaps real pixels for shownPixel and the thumbnail check.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransitMapListActivityTest {
    private TransitMapListActivity activity;
    private ListView list;

    /**
     * A fresh list screen is built for each test, so every tap starts with an empty record of
     * started activities.
     */
    @Before
    public void open() {
        activity = Robolectric.buildActivity(TransitMapListActivity.class).setup().get();
        list = activity.findViewById(R.id.mapListView);
    }

    /**
     * Returns the intent the tap started, or null if the row started nothing.
     */
    private Intent tap(int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The centre pixel of the first picture in a screen. */
    static int shownPixel(Activity screen) {
        ImageView image = firstImage(screen.getWindow().getDecorView());
        android.graphics.Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static ImageView firstImage(View view) {
        // Only an ImageView holding a BitmapDrawable counts, so icons drawn from other drawable
        // types are skipped.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) return (ImageView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView found = firstImage(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void listsTheBundledMapsAndShowsTheCatalogButton() {
        // Three bundled maps are listed: one picture, one PDF and one with no file.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Jaipur Metro network", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewCatalogButton).getVisibility());
    }

    @Test
    public void imageMapOpensInTheViewerShowingThePicture() {
        Activity viewer = Robolectric.buildActivity(TransitMapViewerActivity.class, tap(0)).setup().get();
        assertEquals("Jaipur Metro network", ((TextView) viewer.findViewById(R.id.mapTitle)).getText().toString());
        // The viewer must show the map's own picture, checked by its centre colour.
        assertEquals(0xFFE91E63, shownPixel(viewer));
    }

    @Test
    public void pdfMapOpensInThePdfViewerShowingItsFirstPage() {
        Intent pdf = tap(1);
        // The PDF row targets the PDF viewer by class name, so it is checked as a string.
        assertEquals("com.pdfviewer.PdfViewerActivity", pdf.getComponent().getClassName());
        assertEquals(0xFF3366CC, shownPixel(Robolectric.buildActivity(com.pdfviewer.PdfViewerActivity.class, pdf).setup().get()));
    }

    @Test
    public void pdfMapRowShowsItsFirstPageAsThumbnail() {
        // The list row renders the PDF's first page as its thumbnail; its centre colour matches
        // the one the viewer shows.
        ImageView thumbnail = list.getAdapter().getView(1, null, list).findViewById(R.id.map_thumbnail);
        android.graphics.Bitmap page = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
        assertEquals(0xFF3366CC, page.getPixel(page.getWidth() / 2, page.getHeight() / 2));
    }

    @Test
    public void mapWithoutFileOpensItsWebsiteInTheBrowser() {
        // A map with no file opens its website through an ACTION_VIEW intent for the browser.
        Intent browse = tap(2);
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://rsrtconline.rajasthan.gov.in", browse.getDataString());
    }
}
