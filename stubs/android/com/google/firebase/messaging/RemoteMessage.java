// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage (not available here):
// a message read from the extras the push service delivers ("from", "google.sent_time", "gcm.n.*"
// for the notification payload, the rest is the data).
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The sender's data: string extras except the reserved keys. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public long getSentTime() {
        Object sentTime = bundle.get("google.sent_time");
        if (sentTime instanceof Long) {
            return (Long) sentTime;
        }
        try {
            return sentTime instanceof String ? Long.parseLong((String) sentTime) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public Notification getNotification() {
        return "1".equals(bundle.getString("gcm.n.e")) ? new Notification() : null;
    }

    public final class Notification {
        public String getTitle() {
            return bundle.getString("gcm.n.title");
        }

        public String getBody() {
            return bundle.getString("gcm.n.body");
        }

        public String getClickAction() {
            return bundle.getString("gcm.n.click_action");
        }

        public Uri getLink() {
            String link = bundle.getString("gcm.n.link");
            return link == null || link.isEmpty() ? null : Uri.parse(link);
        }
    }
}
