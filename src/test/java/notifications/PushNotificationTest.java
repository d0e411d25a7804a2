/*
 * Robolectric tests of the push path. deliver hands a message bundle to
 * EltariaFirebaseMessagingService through the messaging-event intent. The tests then read the
 * notifications recorded by the shadow NotificationManager and the notifications table in the
 * app's database. A data message with title and body must be shown and stored with its sent time.
 * A message carrying only notification keys must leave no notification and no database file. A
 * click_action link must become a view intent when the notification is tapped.
 */
package notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.LinkedHashSet;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers a message to the app's messaging service the way the push service does. */
    private void deliver(Bundle extras) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtras(extras);
        // A new service is built for each message. create runs onCreate before startCommand runs
        // onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(EltariaFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private Notification[] shown() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Robolectric resets the manager between tests, so this array holds only notifications
        // posted during the current test.
        return shadowOf(manager).getAllNotifications().toArray(new Notification[0]);
    }

    @Test
    public void dataMessageAfterStartIsShownAndStored() {
        // Afterwards exactly these three topics must be subscribed. LinkedHashSet equality ignores
        // order, so any subscription order passes.
        NotificationHelper.initialize(app.getPackageName(), 1, Arrays.asList("all", "all_en", "jaipur_en"));
        assertEquals(new LinkedHashSet<>(Arrays.asList("all", "all_en", "jaipur_en")),
                FirebaseMessaging.getInstance().getSubscribedTopics());
        Bundle extras = new Bundle();
        extras.putString("from", "/topics/all");
        // received_time is expected to equal this sent time exactly, 1700000000000 ms, so the
        // stored time must come from the message and not from the clock.
        extras.putLong("google.sent_time", 1700000000000L);
        extras.putInt("google.ttl", 2419200);
        extras.putString("title", "Metro closed");
        extras.putString("body", "Line 1 closed today");
        deliver(extras);

        Notification[] shown = shown();
        assertEquals(1, shown.length);
        assertEquals("Metro closed", shown[0].extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Line 1 closed today", shown[0].extras.getString(Notification.EXTRA_TEXT));
        // Reads every row of the table and expects exactly one, holding the title, the body and
        // the sent time.
        Cursor c = new NotificationDatabaseHelper(app).getReadableDatabase()
                .rawQuery("SELECT title, message, received_time FROM notifications", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Metro closed", c.getString(0));
        assertEquals("Line 1 closed today", c.getString(1));
        assertEquals(1700000000000L, c.getLong(2));
        c.close();
    }

    @Test
    public void messageWithoutDataIsNeitherShownNorStored() {
        Bundle extras = new Bundle();
        extras.putString("from", "/topics/all");
        // The gcm.n keys make this a notification-payload message with no title or body data keys.
        // The service must then post nothing and store nothing.
        extras.putString("gcm.n.e", "1");
        extras.putString("gcm.n.title", "Only a notification payload");
        deliver(extras);

        assertEquals(0, shown().length);
        // The database file itself must not exist, so nothing even opened the database for this
        // message.
        assertFalse(app.getDatabasePath("eltaria_fcm.db").exists());
    }

    @Test
    public void tapOnClickActionLinkOpensTheLink() {
        Bundle extras = new Bundle();
        extras.putString("title", "New timetable");
        extras.putString("body", "See what changed");
        extras.putString("click_action", "http://localhost:8310/news/timetable");
        deliver(extras);

        // getSavedIntent unwraps the notification's content PendingIntent to the intent a tap
        // would fire. It must be a view intent whose data is the click_action link.
        Intent tap = shadowOf(shown()[0].contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals(Uri.parse("http://localhost:8310/news/timetable"), tap.getData());
    }
}
