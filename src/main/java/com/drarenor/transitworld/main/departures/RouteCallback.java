package com.drarenor.transitworld.main.departures;

import com.android.volley.u;

/**
 * Receives the outcome of a route request: either a response or an error.
 */
public interface RouteCallback {
	public void onResponse(org.a.c_2 response);
	public void onError(u error);
}
