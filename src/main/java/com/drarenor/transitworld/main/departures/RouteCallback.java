/*
 * Callback pair for a request, receiving either a JSON response or a Volley error.
 */
package com.drarenor.transitworld.main.departures;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface RouteCallback {
	public void onSuccess(JSONObject response);
	public void onError(VolleyError error);
}
