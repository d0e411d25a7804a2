/*
 * Feeds an autocomplete text field with places fetched over HTTP through a shared Volley queue.
 * When the user types, the filter starts fetchPredictions on its worker thread. That call builds a
 * signed URL, cancels any pending request from this adapter and queues a new one. The response
 * callback replaces the results list and notifies the view, while the filter itself publishes
 * nothing. getCount, getItem and getView all read that single results field.
 */
package com.drarenor.transitworld.main;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.drarenor.transitworld.jaipur.R;
import com.drarenor.transitworld.main.places.Place;
import com.drarenor.transitworld.main.places.DrarenorPlaces;

import org.json.JSONObject;

import java.util.List;

public class PlaceAutoCompleteAdapter
        extends ArrayAdapter
        implements Filterable {

    /**
     * Stays null until the first successful response. An error keeps the last list.
     */
    private List<Place> results;
    /**
     * Comes from a string resource and must end with the separator that the query parameters
     * follow.
     */
    private String url;
    private LatLng location;
    private RequestQueue requestQueue;

    /**
     * Returns the Place at this position, or null while there are no results.
     */
    @Override
    public Object getItem(int position) {
        return getPlace(position);
    }

    public PlaceAutoCompleteAdapter(Context context, int resource, LatLng location, RequestQueue requestQueue) {
        super(context, resource);
        this.url = context.getString(R.string.aws_place_url);
        this.location = location;
        this.requestQueue = requestQueue;
    }

    @Override
    public int getCount() {
        return results != null ? results.size() : 0;
    }

    /**
     * Returns null when results are null or empty. A position past the end still throws.
     */
    public Place getPlace(int position) {
        return results != null && results.size() > 0 ? results.get(position) : null;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // Runs on the filter's worker thread. The shown results stay until the response
                // callback replaces them on the main thread.
                if (constraint != null) {
                    fetchPredictions(constraint);
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
            }

        };
    }

    /**
     * Always returns null. The places arrive only through the response listener, which runs on the
     * main thread.
     */
    private List<Place> fetchPredictions(CharSequence constraint) {
        Log.i("DrarenorPlaceAutocomplete", "Starting autocomplete query for: " + constraint);

        String requestUrl = AppLogger.buildAutocompleteUrl(url, constraint, location);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                requestUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // display response
                        AppLogger.log("getPlaces", response.toString());

                        Gson gson = new Gson();
                        // Replaces the whole list with the places parsed from this response. An
                        // empty list means getItem returns null and getCount returns 0.
                        results = gson.fromJson(response.toString(), DrarenorPlaces.class).getPlaces();
                        notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppLogger.log("getPlaces", "Failed to get result from server: " + error);
                        // Keeps results as they are and tells the view its data is invalid.
                        notifyDataSetInvalidated();
                    }
                });

        // A 5-second timeout with no retries. A slow reply fails instead of arriving after the
        // user has typed more; an earlier prefix's request still under way is cancelled.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0f));
        // Tagging with the adapter lets cancelAll drop only this adapter's requests, not others on
        // the shared queue.
        request.setTag(this);
        requestQueue.cancelAll(this);
        requestQueue.add(request);

        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            //inflate autocomplete layout
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_autocomplete_item, parent, false);
        }

        Place place = getPlace(position);

        // When the place is null, a recycled row keeps the text of its previous place.
        if (place != null) {
            TextView autoCompleteItemText = (TextView) convertView.findViewById(R.id.autoCompleteItem);
            autoCompleteItemText.setText(place.getTitle());
            TextView autoCompleteAddressText = (TextView) convertView.findViewById(R.id.autoCompleteAddress);
            autoCompleteAddressText.setText(place.getVicinity());
            TextView autoCompleteDistanceText = convertView.findViewById(R.id.distanceText);
            autoCompleteDistanceText.setText(place.getDistanceText());
        }

        return convertView;
    }
}
