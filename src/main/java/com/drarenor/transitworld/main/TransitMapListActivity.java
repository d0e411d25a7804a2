/*
 * Lists the bundled transit maps and opens the tapped one as a PDF, in an external browser, or in
 * TransitMapViewerActivity, and shows a catalog button when the assets hold transit_plans.csv. For
 * users without the purchase it loads an interstitial ad in onCreate and tries to show it after
 * the user comes back from a viewer: onActivityResult handles the map viewer through request code
 * 1234, and onResume handles the PDF viewer through the pdfOpened flag. Shown ads are limited to
 * one per 30 minutes using the last ad time kept by AppLogger.
 */
package com.drarenor.transitworld.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.eltaria.ads.InterstitialAdHelper;
import com.billing.PurchaseUtils;
import com.pdfviewer.PdfViewerLauncher;
import com.drarenor.transitworld.jaipur.R;
import com.drarenor.transitworld.main.transit.TransitMap;
import com.drarenor.transitworld.main.activities.TransitMapCatalogActivity;
import com.drarenor.transitworld.widgets.TransitMapViewerActivity;
import data.DataLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class TransitMapListActivity extends AppCompatActivity
{
    private InterstitialAdHelper adManager;
    /**
     * Set when a PDF is launched and cleared only when an ad is actually shown, so each resume
     * after a PDF retries the ad until the 30-minute gate opens.
     */
    private boolean pdfOpened = false;
    /**
     * Static, so the value from the latest onCreate is shared by all instances; adManager is only
     * created when it is false.
     */
    private static boolean isAdFree = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transit_map_list);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();

        // Billing-related setup.
        isAdFree = PurchaseUtils.isPurchased(TransitMapListActivity.this, PurchaseUtils.getSku(TransitMapListActivity.this));

        final ArrayList<TransitMap> maps = DataLoader.loadNetworkMaps(this);

        ImageView backButton = findViewById(R.id.backButton);
        Button viewCatalogButton = findViewById(R.id.viewCatalogButton);

        try
        {
            // Lists the root of the assets folder; when transit_plans.csv is absent the button
            // keeps the visibility set in the layout.
            boolean networkPlanFileExists = Arrays.asList(getResources().getAssets().list("")).contains("transit_plans.csv");
            if (networkPlanFileExists)
                viewCatalogButton.setVisibility(View.VISIBLE);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        ListView mapListView = findViewById(R.id.mapListView);
        mapListView.setAdapter(new TransitMapAdapter(this, maps));

        mapListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                try
                {
                    TransitMap transitMap = maps.get(position);

                    // Unlike TariffPlanListActivity, the pdf type is checked first, so a pdf entry
                    // with an empty file name goes to openPdfFromAssets, not the browser.
                    if (transitMap.type.equals("pdf"))
                        openPdfFromAssets(transitMap);
                    else
                    {
                        if (transitMap.fileName.isEmpty())
                            openMapExternally(maps.get(position));
                        else
                            openMapViewer(maps.get(position));
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

        viewCatalogButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View view)
            {
                openCatalog();
            }
        });

        if (!isAdFree)
        {
            // Created and asked to load here so an ad may be ready once a viewer closes; it stays
            // null for ad-free users, which generateAdAfterExitingViewerActivity and onDestroy
            // both check.
            adManager = new InterstitialAdHelper(this, DataLoader.interstitialAdIds(TransitMapListActivity.this));
            adManager.requestAd();
        }
    }

    public void openMapViewer(TransitMap mapData)
    {
        Bundle params = new Bundle();
        params.putString("displayName", mapData.displayName);
        params.putString("agencyUrl", mapData.agencyUrl);
        params.putString("fileName", mapData.fileName);
        params.putBoolean("isFromAssets", true);

        Intent intent = new Intent(this, TransitMapViewerActivity.class);
        intent.putExtras(params);
        // Request code 1234 is what onActivityResult matches to decide to try an ad after this
        // viewer closes.
        startActivityForResult(intent, 1234);
    }

    public void openMapExternally(TransitMap mapData)
    {
        // Prefers websiteUrl, falls back to agencyUrl, and uses an empty string when both are null
        // or empty.
        String url = mapData.websiteUrl != null && !mapData.websiteUrl.isEmpty() ? mapData.websiteUrl :
                (mapData.agencyUrl != null && !mapData.agencyUrl.isEmpty() ? mapData.agencyUrl : "");

        // Prepend "https://" if the URL has no http or https scheme
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "https://" + url;

        // With both URLs empty the intent carries only the bare scheme added by the step above.
        Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browseIntent);
    }

    private void openPdfFromAssets(TransitMap mapData)
    {
        String pdfFileName = mapData.fileName;
        File file = new File(getCacheDir(), pdfFileName);

        if (!file.exists())
        {
            try
            {
                InputStream is = getAssets().open(pdfFileName);
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int read;
                while ((read = is.read(buffer)) != -1)
                    fos.write(buffer, 0, read);
                is.close();
                fos.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                file.delete();
            }
        }

        showPdf(mapData, file.getAbsolutePath());
    }

    private void showPdf(TransitMap mapData, String filePath)
    {
        // Set before launch so the onResume that follows closing the PDF viewer tries to show an
        // ad.
        pdfOpened = true;
        PdfViewerLauncher.with(this)
                .setFilePath(filePath)
                .setTitle(mapData.displayName)
                .setAgencyUrl(mapData.agencyUrl)
                .setLocalFile(true)
                .launch();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Check which request we're responding to
        if (requestCode == 1234)
        {
            // onActivityResult runs before onResume; if an ad is shown here its time is saved, so
            // the 30-minute check in onResume then fails and no second ad follows right after.
            generateAdAfterExitingViewerActivity();
        }
    }

    public void openCatalog()
    {
        Intent intent = new Intent(this, TransitMapCatalogActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // pdfOpened is false on the first resume after onCreate, so no ad is tried when the screen
        // first opens.
        if (this.pdfOpened)
            generateAdAfterExitingViewerActivity();
    }

    @Override
    public void onBackPressed()
    {
        // No activity below this one in the task: go to HomeActivity.
        if (isTaskRoot())
        {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        if (adManager != null)
        {
            // Releases the ad helper before the activity is torn down; it is null for ad-free
            // users.
            adManager.destroy();
        }
        super.onDestroy();
    }

    private void generateAdAfterExitingViewerActivity()
    {
        if (!isAdFree)
        {
            // To prevent showing ads too often, it will show ad only if 30 minutes have passed
            // since the last ad shown.
            if (adManager != null && AppLogger.getLastAdTime(this) + (1000 * 60 * 30) < System.currentTimeMillis())
            {
                // The time is saved before show() is called, so it is recorded even if showing
                // throws; pdfOpened is cleared only on this path.
                AppLogger.saveAdDisplayTime(this);
                // Display the ad
                adManager.show();
                pdfOpened = false;
            }
        }
    }
}
