/* Stand-in for the analytics client com.analytics.tracking (a service not rebuilt here): events go to the log. */
package com.analytics.tracking;

import android.util.Log;

import org.json.JSONObject;

public final class AnalyticsClient {
    private static final AnalyticsClient INSTANCE = new AnalyticsClient();

    private AnalyticsClient() {
    }

    public static AnalyticsClient getInstance() {
        return INSTANCE;
    }

    public void logEvent(String event, JSONObject properties) {
        Log.i("AnalyticsClient", event + " " + properties);
    }
}
