/*
 * Stand-in for the framework's native PDF engine (pdfium behind android.graphics.pdf.PdfProcessor),
 * which Robolectric does not provide: PdfRenderer cannot open a document under it on SDK 35. This
 * shadow of PdfProcessor reads and renders the document with Apache PDFBox, so the app's and the
 * PDF viewer stand-in's PdfRenderer code runs unchanged. Used only by the tests and the start
 * command (registered in src/test/resources/robolectric.properties).
 */
package stubhost;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfProcessor;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

@Implements(value = PdfProcessor.class, isInAndroidSdk = false, minSdk = 35)
public class ShadowPdfProcessor {
    private PDDocument document;

    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        document = PDDocument.load(new FileInputStream(input.getFileDescriptor()));
    }

    @Implementation
    protected int getNumPages() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected int getPageWidth(int index) {
        return (int) document.getPage(index).getMediaBox().getWidth();
    }

    @Implementation
    protected int getPageHeight(int index) {
        return (int) document.getPage(index).getMediaBox().getHeight();
    }

    @Implementation
    protected void retainPage(int index) {
    }

    @Implementation
    protected void releasePage(int index) {
    }

    /** Renders the whole page scaled to the bitmap's width (the app passes no clip or transform). */
    @Implementation
    protected void renderPage(int index, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params,
                              boolean renderFormFields) {
        try {
            // With no transform, the framework stretches the page over the whole bitmap. This
            // keeps the page's aspect ratio and crops any overflow.
            float scale = bitmap.getWidth() / document.getPage(index).getMediaBox().getWidth();
            BufferedImage image = new PDFRenderer(document).renderImage(index, scale);
            int w = Math.min(image.getWidth(), bitmap.getWidth());
            int h = Math.min(image.getHeight(), bitmap.getHeight());
            bitmap.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected void ensurePdfDestroyed() {
        try {
            if (document != null) document.close();
        } catch (IOException ignored) {
        }
        document = null;
    }
}
