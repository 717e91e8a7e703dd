/*
 * Builds and posts a status-bar notification that opens MainActivity when tapped. showNotification
 * reads the message, SOS longitude and latitude, and notification id from the instance fields. It
 * packs them as Intent extras, wraps that Intent in a PendingIntent and posts the notification
 * under a random id.
 */
package au.com.ci.zerorisk.tracker.broadcast;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.activity.MainActivity;

import java.util.Random;

public class GcmMessageHandler extends IntentService {

    private Handler handler;
    String message;
    String from;
    String sosLng;
    String sosLat;
    String notificationIdSent;

    public GcmMessageHandler() {
        super("GcmMessageHandler");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The no-argument Handler binds to the looper of the thread that runs onCreate, which is
        // the main thread.
        handler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        intent.getExtras();
    }

    public void showNotification() {
        Random rnd = new Random();
        // A random id makes each call post a new notification instead of replacing the previous
        // one, unless two calls happen to draw the same number.
        int id = rnd.nextInt();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("sosLng", sosLng);
        intent.putExtra("sosLat", sosLat);
        intent.putExtra("message", message);
        // The key is left out entirely when there is no id, so MainActivity can test for it with
        // hasExtra.
        if (notificationIdSent != null)
            intent.putExtra("notificationId", notificationIdSent);
        // If MainActivity is already on top of its task it receives this Intent through
        // onNewIntent, and any activities above it are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            // The vibration pattern waits one second, then gives one second on and one second off,
            // twice. The light blinks yellow, three seconds on and three seconds off.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.mipmap.ic_launcher).setContentTitle("ZeroRisk").setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setContentText(message).setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification)).setVibrate(new long[]{1000L, 1000L, 1000L, 1000L, 1000L}).setLights(Color.YELLOW, 3000, 3000);
            mBuilder.setContentIntent(pendingIntent);
            NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(id, mBuilder.build());
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
