/*
 * Receives Firebase Cloud Messaging messages that carry a data payload, posts a system
 * notification for each one, then records it in the local SQLite store. onMessageReceived calls
 * showNotification, which builds the tap intent from the click_action entry or from the app's
 * launch intent and copies every data entry into its extras. It then uses the platform
 * Notification path on Android O and later, or the compat builder on older versions.
 * saveNotification passes the message to NotificationHelper.parseNotification and writes the
 * result through NotificationDatabaseHelper. The launch-intent fallback reads
 * NotificationHelper.packageName, so NotificationHelper.initialize has to run first.
 */
package notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.drarenor.transitworld.jaipur.R;

public class EltariaFirebaseMessagingService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage message) {
        try {
            // Messages with an empty data map are neither shown nor stored; because both calls
            // share one try, an exception while showing also skips the save.
            if (message.getData().size() > 0) {
                showNotification(message);
                saveNotification(message);
            }
        } catch (Exception e) {
            // Failures while handling a message are logged and go no further.
            e.printStackTrace();
        }
    }

    private void saveNotification(RemoteMessage message) {
        // parseNotification returns null when parsing throws, and insertNotification then writes
        // nothing.
        EltariaNotification notification = NotificationHelper.parseNotification(message);
        NotificationDatabaseHelper dbHelper = new NotificationDatabaseHelper(this);
        dbHelper.insertNotification(notification);
    }

    private void showNotification(RemoteMessage message) {
        String clickAction = message.getData().get("click_action");
        Intent intent;
        if (clickAction != null && !clickAction.isEmpty()) {
            // A value starting with "http" becomes a view intent for that URI; any other value is
            // used as an intent action string.
            if (clickAction.trim().startsWith("http")) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickAction));
            } else {
                intent = new Intent(message.getData().get("click_action"));
            }
        } else {
            intent = getPackageManager().getLaunchIntentForPackage(NotificationHelper.packageName);
        }
        Bundle bundle = new Bundle();
        // Every data entry, including click_action, title and body, is added as a string extra so
        // the opened screen can read the payload.
        for (String key : message.getData().keySet()) {
            bundle.putString(key, message.getData().get(key));
        }
        intent.putExtras(bundle);

        // Request code 0 with FLAG_UPDATE_CURRENT means each new notification's extras replace
        // those held by the previous pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Notification channels exist only from API 26, so that path creates one before posting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showOreoNotification(message, pendingIntent);
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getPackageName())
                    .setSmallIcon(R.drawable.notification_icon)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message.getData().get("body")))
                    .setContentTitle(message.getData().get("title"))
                    .setContentText(message.getData().get("body"))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .setChannelId(getPackageName())
                    .setContentIntent(pendingIntent);
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // The fixed id means a newer notification replaces the one still showing instead of
            // stacking beside it.
            NotificationManagerCompat.from(getApplicationContext()).notify(123456, notification);
        }
    }

    private void showOreoNotification(RemoteMessage message, PendingIntent pendingIntent) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = getResources().getString(R.string.app_name);
            CharSequence name = getString(R.string.app_name);
            // The channel is created on every message, using the app name as both its id and its
            // label.
            NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(this, id)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle(message.getData().get("title"))
                    .setStyle(new Notification.BigTextStyle().bigText(message.getData().get("body")))
                    .setContentText(message.getData().get("body"))
                    .setChannelId(id)
                    .setContentIntent(pendingIntent)
                    .build();

            notificationManager.notify(123456, notification);
        }
    }

}
