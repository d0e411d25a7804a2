// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (the analytics service is not available
// here): records the logged events in order.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    private final List<String> events = new ArrayList<>();
    private final List<Bundle> params = new ArrayList<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle bundle) {
        events.add(name);
        // Kept in memory and never sent, unlike the real service.
        params.add(bundle == null ? new Bundle() : new Bundle(bundle));
    }

    /** The names of the events logged so far, in order. */
    public List<String> getLoggedEvents() {
        return new ArrayList<>(events);
    }

    /** The parameters of the event logged at the given position. */
    public Bundle getLoggedParams(int index) {
        return params.get(index);
    }
}
