/*
 * Calls the two Firebase services directly, the way the platform would, after building them with
 * Robolectric's buildService. One test follows an SOS data message to the notification, its
 * channel sound and the intent inside its PendingIntent. The other checks that a new push token
 * reaches the server only once a user is logged in, and is sent as that user.
 */
package au.com.ci.zerorisk.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import au.com.ci.zerorisk.tracker.activity.MainActivity;
import au.com.ci.zerorisk.tracker.controller.ApplicationController;
import au.com.ci.zerorisk.tracker.firebase.ZRFirebaseInstanceIdService;
import au.com.ci.zerorisk.tracker.firebase.ZRFirebaseMessagingService;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/** Push messages and push tokens. */
public class PushTest extends AppTest {

    @Test
    public void sosMessageShowsANotificationThatOpensTheMainScreen() {
        // Payload keys as the service reads them. The id arrives as notificationIdSent but is
        // handed on as the intent's notificationId.
        Map<String, String> data = new HashMap<>();
        data.put("sosLat", "-33.86");
        data.put("sosLng", "151.20");
        data.put("notificationIdSent", "n-7");
        ZRFirebaseMessagingService service = Robolectric.buildService(ZRFirebaseMessagingService.class).create().get();
        // The message text passed here is expected back as the intent's message extra.
        service.onMessageReceived(new RemoteMessage("server", data, "Wen needs help near you"));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification, so each message produces a single entry.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // from Android 8 a notification shows in its channel, which plays the alert sound
        NotificationChannel channel = notifications.getNotificationChannel(notification.getChannelId());
        // The sound URI is built from the package name and the raw resource id.
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.notification, channel.getSound().toString());
        // getSavedIntent exposes the Intent wrapped inside the notification's PendingIntent.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("-33.86", open.getStringExtra("sosLat"));
        assertEquals("n-7", open.getStringExtra("notificationId"));
        assertEquals("Wen needs help near you", open.getStringExtra("message"));
    }

    @Test
    public void newTokenIsSentOnlyWhileLoggedIn() throws Exception {
        ZRFirebaseInstanceIdService service = Robolectric.buildService(ZRFirebaseInstanceIdService.class).create().get();
        // No one is logged in yet. The 300 ms pause gives any upload time to show up before the
        // test checks that none was made.
        service.onNewToken("token-before-login");
        waitFor("a moment", sleep(300));
        assertTrue(server.requests("zero_risk/mobile/setPushToken").isEmpty());

        // The session plus loginAs give the service a user to send as, so the next token is
        // uploaded.
        session("traveller@example.com", "Secret1!");
        ApplicationController.sharedInstance().loginAs("traveller@example.com", false);
        service.onNewToken("token-1");
        waitForRequests("zero_risk/mobile/setPushToken", 1);
        assertEquals("token-1", server.requests("zero_risk/mobile/setPushToken").get(0).params.get("pushToken"));
        assertEquals("traveller@example.com", server.requests("zero_risk/mobile/setPushToken").get(0).user);
    }
}
