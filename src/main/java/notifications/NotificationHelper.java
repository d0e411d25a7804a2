/*
 * Holds app-wide settings for push handling and turns an incoming RemoteMessage into an
 * EltariaNotification. initialize stores the package name and version in static fields and
 * subscribes to each given topic; the messaging service later reads packageName for its default
 * tap intent. parseNotification layers three sources for each field: first the sender and sent
 * time, then matching data entries, then the notification payload, so later sources win.
 */
package notifications;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

public class NotificationHelper {
    /**
     * Empty until initialize runs; the service's launch-intent lookup depends on it.
     */
    public static String packageName = "";
    public static int appVersion;

    public static void initialize(String appPackageName, int version, List<String> broadcastTopics) {
        packageName = appPackageName;
        appVersion = version;
        // broadcastTopics must be non-null, because the loop dereferences it.
        subscribeToTopics(broadcastTopics);
    }

    private static void subscribeToTopics(List<String> broadcastTopics) {
        for (String topic : broadcastTopics) {
            // subscribeToTopic returns a Task that is not awaited, so subscription failures are
            // not reported to the caller.
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
    }

    /**
     * A null message yields an empty notification rather than null; only an exception yields null.
     */
    public static EltariaNotification parseNotification(RemoteMessage message) {
        try {
            EltariaNotification notification = new EltariaNotification();
            if (message != null) {
                // The sender id serves as a fallback title and is replaced if the data or the
                // notification payload has one.
                notification.setTitle(message.getFrom());
                notification.setReceivedTime(message.getSentTime());
                // All data keys and values are also stored, each prefixed with "|".
                StringBuilder paramKeys = new StringBuilder();
                StringBuilder paramVals = new StringBuilder();
                if (message.getData().size() > 0) {
                    for (String key : message.getData().keySet()) {
                        // Keys are visited in the map's iteration order, so the key string and the
                        // value string share that order.
                        Object val = message.getData().get(key);
                        paramKeys.append("|").append(key);
                        paramVals.append("|").append(val);
                        switch (key) {
                            case "click_action":
                                notification.setClickAction(val.toString());
                                break;
                            case "url":
                                notification.setDeeplink(val.toString());
                                break;
                            case "title":
                                notification.setTitle(val.toString());
                                break;
                            case "body":
                                notification.setMessage(val.toString());
                                break;
                            // When this entry is present, it overrides the getSentTime value set
                            // above.
                            case "google.sent_time":
                                // Data values are strings, so the numbers are parsed from them.
                                notification.setReceivedTime(Long.parseLong(val.toString()));
                                break;
                            case "google.ttl":
                                // A non-numeric value throws here, the catch returns null, and the
                                // message is then not stored.
                                notification.setExpiryTime(Integer.parseInt(val.toString()));
                                break;
                        }
                    }
                    notification.setParamKeys(paramKeys.toString());
                    notification.setParamValues(paramVals.toString());
                }
                // Notification-payload fields are applied last and overwrite same-named data
                // entries; for example, data title "A" with payload title "B" stores "B".
                RemoteMessage.Notification messageNotification = message.getNotification();
                if (messageNotification != null) {
                    if (messageNotification.getTitle() != null) {
                        notification.setTitle(messageNotification.getTitle());
                    }
                    if (messageNotification.getBody() != null) {
                        notification.setMessage(messageNotification.getBody());
                    }
                    if (messageNotification.getClickAction() != null) {
                        notification.setClickAction(messageNotification.getClickAction());
                    }
                    if (messageNotification.getLink() != null) {
                        notification.setDeeplink(messageNotification.getLink().toString());
                    }
                }
            }
            return notification;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
