/*
 * Checks two notifications. The CamApiService that MainActivity starts must go to the foreground
 * with a notification whose tap reopens MainActivity. The control-link notification must carry its
 * link id back to MainActivity. tap() unwraps a notification's content PendingIntent and requires
 * it to be an activity intent.
 */
package com.allania.lvs.connect.broadcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import com.allania.lvs.connect.AppTest;
import com.allania.lvs.connect.MainActivity;
import com.allania.lvs.connect.util.MyApplication;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

public class CamApiServiceTest extends AppTest {

    /** The screen a notification's content intent opens: an activity itself (Android 12 lets no service a tap starts open one). */
    static Intent tap(Notification notification) {
        PendingIntent content = notification.contentIntent;
        // Fails if the content intent would start a service or send a broadcast instead of opening
        // an activity.
        assertTrue(Shadows.shadowOf(content).isActivityIntent());
        return Shadows.shadowOf(content).getSavedIntent();
    }

    @Test
    public void mainScreenStartsTheForegroundServiceWhoseNotificationLeadsBack() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent start;
        // Skips the other services MainActivity starts until it reaches CamApiService's intent.
        // Robolectric only records service starts, so that intent is then used to build and start
        // the service by hand.
        do {
            start = Shadows.shadowOf(app).getNextStartedService();
        } while (!CamApiService.class.getName().equals(start.getComponent().getClassName()));

        // Start flags 0 and start id 1, which is what a first start delivers to onStartCommand.
        CamApiService service = Robolectric.buildService(CamApiService.class, start).create().startCommand(0, 1).get();
        // Runs 50 ms of main-looper time so that work the service posted, such as going to the
        // foreground, finishes before the notification is read.
        ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        Notification foreground = Shadows.shadowOf(service).getLastForegroundNotification();
        assertNotNull(foreground);
        // The foreground id must be 1331, and the NotificationManager must also hold a
        // notification under that id, not just the foreground record.
        assertEquals(1331, Shadows.shadowOf(service).getLastForegroundNotificationId());
        assertEquals("com.allania.lvs.connect.camApi", foreground.getChannelId());
        ShadowNotificationManager notifications = Shadows.shadowOf(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertNotNull(notifications.getNotification(1331));
        Intent back = tap(foreground);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void controlLinkNotificationCarriesTheLinkIdToTheMainScreen() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.showControlLinkNotification("link-42");
        ShadowNotificationManager notifications = Shadows.shadowOf(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Takes the newest notification, so notifications the app posted earlier do not affect the
        // check.
        Notification notification = notifications.getAllNotifications().get(notifications.size() - 1);
        assertEquals("com.allania.wear.notic.silence", notification.getChannelId());
        Intent back = tap(notification);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The link id must come back unchanged as the linkId extra of the MainActivity intent.
        assertEquals("link-42", back.getStringExtra("linkId"));
    }
}
