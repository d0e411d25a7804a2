package com.drarenor.transitworld.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.drarenor.transitworld.jaipur.R;
import com.drarenor.transitworld.main.transit.TransitMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Lists transit maps. The thumbnail is a fallback icon when there is no fileName, page 0 of an
 * asset PDF when type is "pdf", and an asset image otherwise.
 */
class TransitMapAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<TransitMap> maps;
    private PdfRenderer renderer;
    private PdfRenderer.Page currentPage;
    private ParcelFileDescriptor fileDescriptor;

    TransitMapAdapter(Context context, ArrayList<TransitMap> maps) {
        this.context = context;
        this.maps = maps;
    }

    @Override
    public int getCount() {
        return maps.size();
    }

    @Override
    public Object getItem(int position) {
        return maps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        TransitMap map = maps.get(position);
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.transit_activity_map_list_item, parent, false);
        }

        ImageView imageView = view.findViewById(R.id.map_thumbnail);
        TextView title = view.findViewById(R.id.title);
        TextView subTitle = view.findViewById(R.id.subTitle);

        title.setText(map.displayName);
        subTitle.setText(map.agencyName);

        // A null or empty fileName shows the download-map icon.
        if (map.fileName == null || map.fileName.isEmpty()) {
            Picasso.with(context).load(R.drawable.download_map_icon).into(imageView);
        } else {
            // type must be non-null here or equals throws.
            if (map.type.equals("pdf")) {
                loadPdfAsset(map.fileName, imageView);
            } else {
                Picasso.with(context)
                        .load("file:///android_asset/" + map.fileName)
                        .resizeDimen(R.dimen.preview_width, R.dimen.preview_height)
                        .centerCrop()
                        .into(imageView);
            }
        }

        return view;
    }

    /**
     * PdfRenderer needs a seekable file descriptor, so the asset is copied once into the cache
     * directory under the same name. An existing cached file is reused as it is and never
     * refreshed.
     */
    private void loadPdfAsset(String fileName, ImageView imageView) {
        File file = new File(context.getCacheDir(), fileName);
        if (!file.exists()) {
            try {
                InputStream asset = context.getAssets().open(fileName);
                FileOutputStream output = new FileOutputStream(file);
                final byte[] buffer = new byte[1024];
                int size;
                // Copies in 1 KiB chunks until read returns -1.
                while ((size = asset.read(buffer)) != -1) {
                    output.write(buffer, 0, size);
                }
                asset.close();
                output.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                // A partial copy is removed, so the next bind copies again.
                file.delete();
            }
        }

        try {
            openPdf(file.getAbsolutePath());
            renderPage(0, imageView);
            // The thumbnail is drawn: its page and the renderer, which closes the descriptor, are
            // released before the next row opens its own.
            currentPage.close();
            currentPage = null;
            renderer.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private void openPdf(String filePath) throws IOException {
        File file = new File(filePath);
        fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

        if (fileDescriptor != null) {
            renderer = new PdfRenderer(fileDescriptor);
        }
    }

    /**
     * A pageIndex at or past the page count leaves the ImageView unchanged. A renderer allows only
     * one open page at a time.
     */
    private void renderPage(int pageIndex, ImageView imgView) {
        if (renderer.getPageCount() <= pageIndex) {
            return;
        }
        // If there is an existing PdfRenderer.Page, close it
        if (currentPage != null) {
            currentPage.close();
        }

        currentPage = renderer.openPage(pageIndex);
        // Create empty Bitmap with size equal to page width and height
        Bitmap bitmap = Bitmap.createBitmap(currentPage.getWidth(), currentPage.getHeight(), Bitmap.Config.ARGB_8888);
        // Render the page into the bitmap
        currentPage.render(bitmap,null,null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

        // Display the bitmap into the ImageView
        imgView.setImageBitmap(bitmap);
    }

}
