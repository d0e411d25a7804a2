/*
 * Shows the searchable list of all lines and, when one is picked, opens the stop list for it and
 * relays the chosen stop onward. The lines are loaded into the static routes field, which
 * TransitDepartureStopListActivity reuses when it is non-empty. Each keystroke filters the adapter
 * and the clear button empties the box. A picked stop comes back through onActivityResult under
 * request code 2012.
 */
package com.drarenor.transitworld.main.activities;

import android.app.Activity;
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
import com.drarenor.transitworld.main.data.OfflineDeparture;

import data.DataLoader;

import java.util.ArrayList;

public class TransitDeparturesListActivity extends AppCompatActivity {
    EditText searchInput;
    /**
     * Static so the stop list screen can read the same list. It is replaced on every onCreate of
     * this screen and outlives the activity.
     */
    public static ArrayList<OfflineDeparture> routes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transit_departures_list);

        final ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
            actionBar.hide();

        routes = DataLoader.loadLines(this);

        ImageView backButton = findViewById(R.id.backButton);
        searchInput = findViewById(R.id.inputSearch);
        ImageView clearSearch = findViewById(R.id.clearSearchButton);
        ListView list = findViewById(R.id.transitMapItemList);
        DeparturesListAdapter departuresListAdapter = new DeparturesListAdapter(routes);
        list.setAdapter(departuresListAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                //Get item from ListView
                OfflineDeparture offlineDeparture = departuresListAdapter.departures.get(position);
                // The line's id, not the list position, is sent as depIndex, and the stop list
                // screen uses it as an index into routes. The clicked line is shown only when each
                // id equals its position in routes.
                openStopList(offlineDeparture.getId());
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                //get Searched Text on EditText

                departuresListAdapter.getFilter().filter(s.toString());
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
                // Setting empty text fires onTextChanged, which refilters the adapter with an
                // empty string.
                searchInput.setText("");
            }
        });
    }

    /**
     * Starts the stop list for a result under request code 2012, the same code onActivityResult
     * checks.
     */
    public void openStopList(int departuresIndex) {
        Intent intent = new Intent(this, TransitDepartureStopListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("depIndex", departuresIndex);
        intent.putExtras(bundle);
        startActivityForResult(intent, 2012);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2012) {
            if (resultCode == Activity.RESULT_OK) {
                // As task root there is no caller to receive a result, so the stop's extras go on
                // to HomeActivity by retargeting the same Intent. Otherwise a copy becomes this
                // screen's own result, passing the stop to whoever opened it. Either way this
                // screen then finishes. A cancelled pick leaves it open.
                if (isTaskRoot()) {
                    data.setClass(this, HomeActivity.class);
                    startActivity(data);
                }
                else {
                    Intent result = new Intent(data);
                    setResult(RESULT_OK, result);
                }
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // As task root, back opens HomeActivity first so the app does not close. Otherwise normal
        // back handling applies.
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
