/*
 * Lets the user pick a station from a list sorted by distance from a given point and searchable by
 * name. onCreate reads the point from the launching intent, orders the stations and wires the
 * search field to the adapter's filter. A tapped station's coordinates and address go back to the
 * caller as a result. When this activity is the only one in its task, they are sent to a new
 * HomeActivity instead. Back behaves the same way, going to HomeActivity rather than leaving the
 * app when nothing lies beneath.
 */
package com.drarenor.transitworld.main.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.drarenor.transitworld.jaipur.R;
import com.drarenor.transitworld.main.HomeActivity;
import com.drarenor.transitworld.main.transit.Departures;

import data.DataLoader;

import java.util.ArrayList;

public class TransitStationsListActivity extends AppCompatActivity {
    Context context;
    ArrayList<Departures> stations = new ArrayList<>();
    EditText searchField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Bundle bundle = getIntent().getExtras();
        double lat = bundle.getDouble("lat");
        double lon = bundle.getDouble("lng");

        // If either coordinate is exactly zero, both are replaced from string resources. For
        // example, lat 26.9 with lng 0 gives the resource point, not 26.9 with a new longitude.
        if (lat == 0 || lon == 0) {
            lat = Double.parseDouble(getString(R.string.lat));
            lon = Double.parseDouble(getString(R.string.lng));
        }

        // Reuse the stations already loaded by HomeActivity when available
        ArrayList<Departures> stationSource = HomeActivity.stationsSnapshot != null
                ? new ArrayList<>(HomeActivity.stationsSnapshot)
                : DataLoader.loadStations(this);
        // Because the snapshot is copied, the sort receives this activity's own list rather than
        // the one HomeActivity holds.
        stations = DataLoader.sortByDistance(lat, lon, stationSource);
        setContentView(R.layout.activity_transit_station_list);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }

        ImageView back = (ImageView) findViewById(R.id.backButton);
        searchField = (EditText) findViewById(R.id.inputSearch);
        ImageView clearSearchField = (ImageView) findViewById(R.id.clearSearchButton);
        ListView stationsList = (ListView) findViewById(R.id.transitMapItemList);
        final StationsListAdapter adapter = new StationsListAdapter(TransitStationsListActivity.this, stations);
        stationsList.setAdapter(adapter);
        stationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is looked up in adapter.stations, the filtered list, so a tap after
                // searching picks the row actually shown.
                final Departures s = adapter.stations.get(position);
                Intent intent = new Intent();
                // The outgoing key is "lon", while the incoming one read above is "lng".
                intent.putExtra("lat", s.lat);
                intent.putExtra("lon", s.lon);
                intent.putExtra("address", s.address);

                // When launched on its own there is no caller to receive a result, so HomeActivity
                // is started with the choice instead.
                if (isTaskRoot()) {
                    intent.setClass(context, HomeActivity.class);
                    startActivity(intent);
                } else {
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });
        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When user changed the Text
                adapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        clearSearchField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty string, which restores the
                // full list.
                searchField.setText("");
            }
        });

    }

    @Override
    public void onBackPressed() {
        if (isTaskRoot()) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        } else {
            super.onBackPressed();

        }
    }
}
