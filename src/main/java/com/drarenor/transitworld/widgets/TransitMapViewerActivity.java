package com.drarenor.transitworld.widgets;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.drarenor.transitworld.jaipur.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows one map or tariff image with its title and agency link. The extras name the file
 * ("fileName") and whether it is a bundled asset ("isFromAssets") or a downloaded file in the
 * app's external files folder.
 */
public class TransitMapViewerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transit_map_viewer);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();

        // The activity must be started with extras; without them getExtras() returns null and the
        // next line throws.
        Bundle extras = getIntent().getExtras();
        String fileName = extras.getString("fileName");
        ((TextView) findViewById(R.id.mapTitle)).setText(extras.getString("displayName"));
        ((TextView) findViewById(R.id.agencyLink)).setText(extras.getString("agencyUrl"));

        Bitmap map = null;
        // A missing "isFromAssets" reads as false, so the file is then looked up in the external
        // files folder.
        if (extras.getBoolean("isFromAssets")) {
            try (InputStream in = getAssets().open(fileName)) {
                map = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                // A failed asset read leaves map null, so the image view is simply cleared.
                e.printStackTrace();
            }
        } else {
            // This is the same path DataLoader.loadPlans checks for downloaded plans. decodeFile
            // returns null when the file is absent or cannot be decoded.
            map = BitmapFactory.decodeFile(new File(getExternalFilesDir(""), fileName).getPath());
        }
        ((ImageView) findViewById(R.id.mapImage)).setImageBitmap(map);
    }
}
