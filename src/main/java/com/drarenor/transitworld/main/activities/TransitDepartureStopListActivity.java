/*
 * Lists the stops of one line and lets the user pick one, returning its coordinates and address to
 * the caller. The line is chosen by the "depIndex" extra. It is looked up in
 * TransitDeparturesListActivity's static routes when that list is populated, and otherwise
 * reloaded through DataLoader. findStop resolves each stop string against HomeActivity's shared
 * station snapshot, loading it on first need. Empty or unresolvable stops are left out of the
 * list.
 */
package com.drarenor.transitworld.main.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.drarenor.transitworld.jaipur.R;
import com.drarenor.transitworld.main.HomeActivity;
import com.drarenor.transitworld.main.data.OfflineDeparture;
import com.drarenor.transitworld.main.transit.Departures;

import data.DataLoader;

import java.util.ArrayList;

public class TransitDepartureStopListActivity extends AppCompatActivity {
    /**
     * Resolved stops in route order. List positions index straight into this list, which the click
     * handler relies on.
     */
    ArrayList<Departures> stops = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt returns 0 when the key is absent, so a missing extra selects the first
        // route.
        int depIndex = bundle.getInt("depIndex");
        OfflineDeparture offlineDeparture;
        // Reusing the list the previous screen loaded keeps depIndex pointing at the same route
        // the user picked. The DataLoader fallback covers a null or empty static list.
        if (TransitDeparturesListActivity.routes != null && TransitDeparturesListActivity.routes.size() != 0) {
            offlineDeparture = TransitDeparturesListActivity.routes.get(depIndex);
        } else {
            offlineDeparture = DataLoader.loadLines(this).get(depIndex);
        }
        for (String stop : offlineDeparture.getStops()) {
            if (!stop.isEmpty()) {
                Departures foundStop = findStop(stop, getApplicationContext());
                if (foundStop != null)  {
                    stops.add(foundStop);
                }
            }
        }

        // All stops are resolved before setContentView, so station loading finishes before the
        // layout is shown.
        setContentView(R.layout.activity_departures_stops_list);

        final ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
            actionBar.hide();

        ImageView backButton = findViewById(R.id.backButton);
        TextView listName = findViewById(R.id.dialogName);
        listName.setText(offlineDeparture.getType() + " " + offlineDeparture.getName());
        ListView list = findViewById(R.id.transitMapItemList);
        StopsListAdapter stopsListAdapter = new StopsListAdapter(this, stops);
        list.setAdapter(stopsListAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Departures result = stops.get(position);
                Intent data = new Intent();
                // Sent as doubles under "lat" and "lon", with the stop's "address" as the
                // stations screen sends it. The receiver must read them with these keys.
                data.putExtra("lat", result.lat);
                data.putExtra("lon", result.lon);
                data.putExtra("address", result.address);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Resolves a stop string to a station in HomeActivity.stationsSnapshot, loading the snapshot
     * through DataLoader if it is null or empty. A numeric string is first taken as a list index,
     * so "3" returns the fourth station. If parsing fails or the index is out of range, the
     * exception is caught and the stations are scanned for an equal id. The first match wins, and
     * null means nothing matched. A numeric id that falls inside the list's range is therefore
     * read as an index.
     */
    public static Departures findStop(String stopId, Context context) {
        if (HomeActivity.stationsSnapshot == null || HomeActivity.stationsSnapshot.size() == 0)
            HomeActivity.stationsSnapshot = DataLoader.loadStations(context);

        // A stop is given either as an index into the station list or as a station id
        try {
            return HomeActivity.stationsSnapshot.get(Integer.parseInt(stopId));
        } catch (Exception ex) {
            for (Departures ts : HomeActivity.stationsSnapshot) {
                if (ts.id.equals(stopId)) {
                    return ts;
                }
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // As task root, going back would leave the app, so HomeActivity is opened before this
        // screen finishes.
        if (isTaskRoot())
        {
            final Intent homeIntent = new Intent(this, HomeActivity.class);
            startActivity(homeIntent);
            finish();
        }
        else {
            super.onBackPressed();
        }
    }
}
