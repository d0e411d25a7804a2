/*
 * Shows the tariff plans from DataLoader.loadTariffs in a list and opens the tapped one in one of
 * three ways: a web page for the plan's agencyUrl when it has no file name, the PDF viewer for
 * type "pdf" after copying the asset into the cache directory, or TransitMapViewerActivity for any
 * other file. The same tariffPlans list feeds the adapter and the click listener, so a row
 * position indexes straight into it.
 */
package com.drarenor.transitworld.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pdfviewer.PdfViewerLauncher;
import com.drarenor.transitworld.jaipur.R;
import com.drarenor.transitworld.main.transit.TariffData;
import com.drarenor.transitworld.main.activities.GenericWebViewActivity;
import com.drarenor.transitworld.widgets.TransitMapViewerActivity;
import data.DataLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class TariffPlanListActivity extends AppCompatActivity
{
    private ArrayList<TariffData> tariffPlans;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Loaded before the adapter is built and kept in a field because the click listener reads
        // it by row position.
        this.tariffPlans = DataLoader.loadTariffs(this);

        setContentView(R.layout.activity_tariff_plan_list);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();

        ImageView backButton = findViewById(R.id.backButton);
        ListView planListView = findViewById(R.id.planListView);

        planListView.setAdapter(new TariffPlanAdapter(this, tariffPlans));

        planListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // The empty file name test runs first, so a plan typed "pdf" with no file name
                // still opens as a web page.
                if (tariffPlans.get(position).fileName.isEmpty())
                    openWebPage(tariffPlans.get(position).agencyUrl);
                else if (tariffPlans.get(position).type.equals("pdf"))
                    openPdfFromAssets(tariffPlans.get(position));
                else
                    openPlanViewer(tariffPlans.get(position));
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
    }

    public void openPlanViewer(TariffData planData)
    {
        Bundle params = new Bundle();
        params.putString("displayName", planData.displayName);
        params.putString("agencyUrl", planData.agencyUrl);
        params.putString("fileName", planData.fileName);
        // The viewer gets the plan's file name with isFromAssets set to true, the same extras
        // TransitMapListActivity.openMapViewer sends.
        params.putBoolean("isFromAssets", true);

        Intent intent = new Intent(this, TransitMapViewerActivity.class);
        intent.putExtras(params);
        startActivity(intent);
    }

    private void openPdfFromAssets(TariffData planData)
    {
        String pdfFileName = planData.fileName;
        // The cache copy is named after the asset, so one copy is made per file name and later
        // taps reuse it without reading the asset again.
        File file = new File(getCacheDir(), pdfFileName);

        if (!file.exists())
        {
            try
            {
                InputStream is = getAssets().open(pdfFileName);
                FileOutputStream fos = new FileOutputStream(file);
                // Copies in 1024-byte chunks until read returns -1, writing only the bytes
                // actually read in each pass, so a short last chunk is not padded.
                byte[] buffer = new byte[1024];
                int read;
                while ((read = is.read(buffer)) != -1)
                    fos.write(buffer, 0, read);
                is.close();
                fos.close();
            }
            catch (IOException e)
            {
                // A failed copy is logged and removed, so the next tap copies again; the viewer is
                // still launched with this path.
                e.printStackTrace();
                file.delete();
            }
        }

        showPdf(planData, file.getAbsolutePath());
    }

    private void showPdf(TariffData planData, String filePath)
    {
        // setLocalFile(true) marks the path as a file on the device; the title and agency URL come
        // from the tapped plan.
        PdfViewerLauncher.with(this)
                .setFilePath(filePath)
                .setTitle(planData.displayName)
                .setAgencyUrl(planData.agencyUrl)
                .setLocalFile(true)
                .launch();
    }

    public void openWebPage(String url)
    {
        Bundle params = new Bundle();
        params.putString("url", url);

        Intent intent = new Intent(this, GenericWebViewActivity.class);
        intent.putExtras(params);
        startActivity(intent);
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
}
