/*
 * Stand-in for the PDF viewer library's screen (com.pdfviewer, not served): the title, the agency
 * link and every page of the PDF at filePath, each rendered to a bitmap with
 * android.graphics.pdf.PdfRenderer, one under the other.
 */
package com.pdfviewer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.util.Linkify;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class PdfViewerActivity extends Activity {
    static final String FILE_PATH = "pdfviewer.filePath";
    static final String TITLE = "pdfviewer.title";
    static final String AGENCY_URL = "pdfviewer.agencyUrl";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout pages = new LinearLayout(this);
        pages.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(pages);
        setContentView(scroll);

        String title = getIntent().getStringExtra(TITLE);
        setTitle(title);
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextSize(20);
        pages.addView(titleView);
        TextView linkView = new TextView(this);
        linkView.setText(getIntent().getStringExtra(AGENCY_URL));
        Linkify.addLinks(linkView, Linkify.WEB_URLS);
        pages.addView(linkView);

        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(new File(getIntent().getStringExtra(FILE_PATH)),
                ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView pageView = new ImageView(this);
                    pageView.setAdjustViewBounds(true);
                    pageView.setImageBitmap(bitmap);
                    pages.addView(pageView);
                }
            }
        } catch (IOException e) {
            Toast.makeText(this, "Cannot open this PDF", Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
