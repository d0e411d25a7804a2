/*
 * Shows the catalogue of transit maps from DataLoader.loadPlans in a searchable list. Each change
 * in the search box passes the whole current text to the adapter's filter. The clear button
 * empties the box, which refilters in turn. Back returns to HomeActivity when this screen is the
 * task root.
 */
package com.drarenor.transitworld.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.drarenor.transitworld.jaipur.R;
import com.drarenor.transitworld.main.HomeActivity;
import com.drarenor.transitworld.main.transit.MapItem;

import data.DataLoader;

import java.util.ArrayList;

public class TransitMapCatalogActivity extends AppCompatActivity {
    EditText searchInput;
    /**
     * The initial empty list is replaced in onCreate before the adapter is built.
     */
    ArrayList<MapItem> maps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Plans are loaded before setContentView, and the adapter receives this same list object.
        maps = DataLoader.loadPlans(this);

        setContentView(R.layout.activity_transit_catalog_list);

        final ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
            actionBar.hide();

        ImageView backButton = findViewById(R.id.backButton);
        searchInput = findViewById(R.id.inputSearch);
        ImageView clearSearch = findViewById(R.id.clearSearchButton);
        ListView list = findViewById(R.id.transitMapItemList);
        MapsListAdapter mapsListAdapter = new MapsListAdapter(this, maps);
        list.setAdapter(mapsListAdapter);

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // s holds the full text after the change, so the filter runs on the whole query rather
            // than the edited part.
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                //get Searched Text on EditText

                mapsListAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When no screen lies below this one in the task, HomeActivity is started before finishing
        // so back does not leave the app.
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
