/*
 * Turns each incoming Firebase message into a notification that opens MainActivity.
 * onMessageReceived copies the SOS longitude and latitude and the notification id from the data
 * payload into fields. It then passes the notification body to showNotification, which puts those
 * fields into the Intent extras. On Android 8 and later it first makes sure the alerts channel
 * exists, and then it posts the notification under a random id.
 */
package au.com.ci.zerorisk.tracker.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.activity.MainActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

public class ZRFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = ZRFirebaseMessagingService.class.getSimpleName();
    /**
     * The builder and the channel created in showNotification both use this id, and they must
     * match for the notification to appear on Android 8 and later.
     */
    private static final String CHANNEL_ID = "alerts";

    String message;
    String from;
    String sosLng;
    String sosLat;
    String notificationIdSent;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.i(TAG, "From: " + message.getFrom());
        Log.i(TAG, "Notification Message Body: " + message.getNotification().getBody());
        Map<String, String> data = message.getData();
        // Keys missing from the data payload give null, and a null SOS value is still put into the
        // extras.
        from = data.get("from");
        sosLng = data.get("sosLng");
        sosLat = data.get("sosLat");
        // Read under the key notificationIdSent but passed to MainActivity as notificationId.
        notificationIdSent = data.get("notificationIdSent");
        this.message = message.getNotification().getBody();
        showNotification(message.getNotification().getBody());
    }

    private void showNotification(String message) {
        Random rnd = new Random();
        // A random id keeps earlier notifications on screen; reusing an id would replace that
        // notification.
        int id = rnd.nextInt();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("sosLng", sosLng);
        intent.putExtra("sosLat", sosLat);
        intent.putExtra("message", message);
        if (notificationIdSent != null)
            intent.putExtra("notificationId", notificationIdSent);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Each notification has its own request code, the id, so each keeps its own extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            Uri sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification);
            // Before Android 8 the builder's own sound, vibration and light settings apply; from
            // Android 8 on, the channel's settings take their place.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID).setSmallIcon(R.mipmap.ic_launcher).setContentTitle("ZeroRisk").setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setContentText(message).setSound(sound).setVibrate(new long[]{1000L, 1000L, 1000L, 1000L, 1000L}).setLights(Color.YELLOW, 3000, 3000);
            mBuilder.setContentIntent(pendingIntent);
            NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // From Android 8 a notification is shown only in a channel, which carries its sound.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel that already exists keeps the settings it was first created
                // with. The call is therefore harmless on every message, but a later change to
                // importance or sound here does not reach a channel already on the device.
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "ZeroRisk", NotificationManager.IMPORTANCE_HIGH);
                channel.setSound(sound, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
                mNotificationManager.createNotificationChannel(channel);
            }
            mNotificationManager.notify(id, mBuilder.build());
        } catch (SecurityException e) {
            // If posting fails, the error is printed and the message produces no notification.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
