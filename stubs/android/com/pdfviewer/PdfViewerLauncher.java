/*
 * Stand-in for the PDF viewer library's launcher (com.pdfviewer, not served): collects what to
 * show and starts PdfViewerActivity, which renders the pages with android.graphics.pdf.PdfRenderer.
 * Members as TransitMapListActivity and TariffPlanListActivity call them.
 */
package com.pdfviewer;

import android.app.Activity;
import android.content.Intent;

public class PdfViewerLauncher {
    private final Activity activity;
    private final Intent intent;

    private PdfViewerLauncher(Activity activity) {
        this.activity = activity;
        this.intent = new Intent(activity, PdfViewerActivity.class);
    }

    public static PdfViewerLauncher with(Activity activity) {
        return new PdfViewerLauncher(activity);
    }

    public PdfViewerLauncher setFilePath(String filePath) {
        intent.putExtra(PdfViewerActivity.FILE_PATH, filePath);
        return this;
    }

    public PdfViewerLauncher setTitle(String title) {
        intent.putExtra(PdfViewerActivity.TITLE, title);
        return this;
    }

    public PdfViewerLauncher setAgencyUrl(String agencyUrl) {
        intent.putExtra(PdfViewerActivity.AGENCY_URL, agencyUrl);
        return this;
    }

    /** The app hands over local files only (cache copies of its assets): the path is always read as a file. */
    public PdfViewerLauncher setLocalFile(boolean localFile) {
        return this;
    }

    public void launch() {
        activity.startActivity(intent);
    }
}
