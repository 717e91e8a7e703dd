package au.com.ci.zerorisk.tracker;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.com.ci.zerorisk.stub.ZeroRiskServer;
import au.com.ci.zerorisk.tracker.activity.MainActivity;
import au.com.ci.zerorisk.tracker.fragment.HomeFragment;
import au.com.ci.zerorisk.tracker.fragment.ReportItFragment;
import au.com.ci.zerorisk.tracker.fragment.SOSEmergencyFragment;
import au.com.ci.zerorisk.tracker.remoting.utils.RemotingServer;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: a fresh server stand-in on a free port for each test, the app pointed
 * at it, and the app's static state as a new process has it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ZeroRiskServer server;
    protected Application app;
    /** The app's network calls (its AsyncTasks) of this test that have not ended. */
    private static AtomicInteger calls;

    @Before
    public void startServer() throws Exception {
        server = new ZeroRiskServer(0);
        server.start();
        System.setProperty(RemotingServer.SERVER_URL_SETTING, server.url());
        app = RuntimeEnvironment.getApplication();
        // the app's tasks run in order, as on a device, and are counted until each has ended
        AtomicInteger pending = calls = new AtomicInteger();
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            pending.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    pending.decrementAndGet();
                }
            });
        });
        // the local broadcast manager outlives a test's application; screens of earlier tests must not hear this one's
        java.lang.reflect.Field broadcasts = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        MainActivity.mUserLocation = new Location("");
        MainActivity.mEmergencyLocations = new ArrayList<>();
        MainActivity.mPreviousFragment = null;
        MainActivity.currentCountry = null;
        MainActivity.currentCountryCode = null;
        MainActivity.userType = "";
        MainActivity.emergencyContactNumber = null;
        MainActivity.mGeneralHealthData = null;
        HomeFragment.mCustomLocation = null;
        HomeFragment.customSearch = false;
        HomeFragment.NE = null;
        HomeFragment.SW = null;
        ReportItFragment.mCustomLocation = null;
        ReportItFragment.NE = null;
        ReportItFragment.SW = null;
        SOSEmergencyFragment.mCustomLocation = null;
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(RemotingServer.SERVER_URL_SETTING);
    }

    protected static final double SYDNEY_LAT = -33.8688, SYDNEY_LNG = 151.2093;

    /** A device with GPS on, location allowed, at the given place. */
    protected void deviceAt(double lat, double lng) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(fix(lat, lng));
    }

    protected static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    protected MainActivity openMain(String email, boolean company) {
        Intent intent = new Intent(app, MainActivity.class).putExtra("email", email).putExtra("isCompany", company);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    protected static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    protected static void selectTab(MainActivity main, int position) {
        TabLayout tabs = (TabLayout) main.findViewById(R.id.main_tab_layout);
        tabs.getTabAt(position).select();
        main.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A session with the server for the app, as a stored login cookie gives it. */
    protected void session(String email, String password) throws Exception {
        String cookie = get("mob/preLogin?email=" + email + "&password=" + password);
        android.webkit.CookieManager.getInstance().setCookie(server.url(), "IPhoneAppCookie=" + cookie);
    }

    /** Runs the main thread's due tasks until the condition holds; network calls run on their own threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the app's network calls have ended and their results reached the screen. */
    protected static void waitForNetwork() {
        waitFor("the network calls", () -> calls.get() == 0);
    }

    /** Waits until the server has answered the path the given number of times in all. */
    protected void waitForRequests(String path, int count) {
        waitFor(path, () -> server.requests(path).size() >= count);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Every text a view shows, depth first, visible ones only. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    protected static List<String> dialogTexts(Dialog dialog) {
        return dialog == null ? new ArrayList<>() : texts(dialog.getWindow().getDecorView());
    }

    /** A GET to the server stand-in outside the app; returns the session cookie it set, if any. */
    protected String get(String pathAndQuery) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + pathAndQuery).openConnection();
        connection.getInputStream().close();
        String cookie = connection.getHeaderField("Set-Cookie");
        return cookie == null ? null : cookie.substring(cookie.indexOf('=') + 1, cookie.indexOf(';'));
    }

    protected org.robolectric.shadows.ShadowApplication shadowOfApp() {
        return shadowOf(app);
    }

    /** A condition that holds once the given time has passed. */
    protected static BooleanSupplier sleep(long millis) {
        long end = System.currentTimeMillis() + millis;
        return () -> System.currentTimeMillis() >= end;
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected static <T extends Activity> T started(Class<T> type, Intent intent) {
        return org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
    }
}
