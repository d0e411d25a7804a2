/*
 * Shows one developer's app list. It reads the DEVELOPER_NAME extra as the toolbar title, requests
 * the developer-scoped URL from AdClickAction with Volley, turns each entry of the response's
 * "apps" array into an AdItem, and appends it to a list the adapter shares. Row clicks go to
 * AdClickAction.handleAdClick with a listener whose callbacks are all empty.
 * AdClickAction.configure must have run earlier, since the request URL reads its static name and
 * key.
 */
package com.eltaria.adnetwork.allapps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltaria.adnetwork.R;
import com.eltaria.adnetwork.action.AdClickAction;
import com.eltaria.adnetwork.callback.AdNetworkListener;
import com.eltaria.adnetwork.model.AdItem;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllAppsActivity extends AppCompatActivity implements AllAppsAdapter.OnItemClickListener {

    /**
     * This same list object is given to the adapter, so items added here show once the adapter is
     * notified; assigning a new list would leave the adapter on the old one.
     */
    public List<AdItem> items;

    Toolbar toolbar;
    RecyclerView recyclerView;
    AllAppsAdapter adapter;
    String developerName;
    private AdNetworkListener adListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_apps);

        Intent intent = getIntent();
        // An empty listener lets the fetch callbacks and handleAdClick call it without null
        // checks.
        adListener = new AdNetworkListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClicked(String type) {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToShow(String errorDescription) {

            }

            @Override
            public void onAdImpression() {

            }

            @Override
            public void onLeftApplication() {

            }
        };
        developerName = intent.getStringExtra("DEVELOPER_NAME");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(developerName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        items = new ArrayList<>();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // The application context is what handleAdClick later receives from the adapter's install
        // button.
        adapter = new AllAppsAdapter(getApplicationContext(), items, this);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView.setAdapter(adapter);

        refresh();

    }
    /**
     * Fetched items are appended, not replaced, so each further call adds the fetched apps again.
     */
    public void refresh() {
        fetchApps();
    }

    private void fetchApps() {

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String url = AdClickAction.buildDevAdUrl(this);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(com.android.volley.Request.Method.GET,url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // optJSONArray returns null when "apps" is missing or is not an array; the
                        // length call then throws inside the try, and the failure goes to
                        // onAdFailedToShow.
                        JSONArray apps = response.optJSONArray("apps");
                        // This instance is only used to call fromJson; whatever fromJson returns
                        // for each entry is what gets added.
                        AdItem adItem = new AdItem();

                        try {
                            for (int i = 0;i < apps.length(); i++) {
                                JSONObject app = apps.getJSONObject(i);

                                AdItem item = adItem.fromJson(app);
                                items.add(item);
                            }
                            adListener.onAdLoaded();
                            // If an entry fails to parse partway through, the items already added
                            // stay in the list but the adapter is not notified.
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            adListener.onAdFailedToShow(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                adListener.onAdFailedToShow(error.getMessage());
            }
        });

        // 5000 ms timeout, one retry, backoff multiplier 1; Volley grows the timeout by timeout
        // times multiplier, so the retry waits up to 10000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000,1, 1));
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onItemClick(int position, AdItem item) {
        AdClickAction.handleAdClick(this, item, adListener);
    }

}
