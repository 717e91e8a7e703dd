/*
 * Tests MainActivity's response to the device: location fixes are broadcast locally and reported
 * to the server, and the region and user type the server returns land in MainActivity's static
 * fields, which the tests read directly. Other tests cover switching tabs between fragments,
 * including leaving a tab before its data arrives, and SOS pins taken from the launch intent or a
 * later intent. deviceAt sets the position before openMain so the first fix is ready when the
 * screen starts.
 */
package au.com.ci.zerorisk.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import au.com.ci.zerorisk.tracker.activity.MainActivity;
import au.com.ci.zerorisk.tracker.fragment.HealthFragment;
import au.com.ci.zerorisk.tracker.fragment.HomeFragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The main screen. */
public class MainScreenTest extends AppTest {

    @Test
    public void mainScreenFollowsTheDeviceAndNavigates() throws Exception {
        // Actions are stored in arrival order, so index 0 is the first broadcast and the last
        // element is the newest.
        List<String> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter() {{
            addAction(MainActivity.LOCATION_INITIALIZED);
            addAction(MainActivity.LOCATION_UPDATED);
        }});
        deviceAt(SYDNEY_LAT, SYDNEY_LNG);
        // The second argument marks a company user, which is why reports go to the zero_risk path
        // below. The stored email shows that openMain logged the user in.
        MainActivity main = openMain("manager@acme.com.au", true);
        assertEquals("manager@acme.com.au", app.getSharedPreferences("userdetails", 0).getString("email", null));
        assertTrue(shown(main) instanceof HomeFragment);

        // Both values come from server answers that follow the first fix, so the test polls for
        // them instead of reading them at once.
        waitFor("the region and the user", () -> "AU".equals(MainActivity.currentCountryCode) && "Corp_Manager".equals(MainActivity.userType));
        assertEquals("Australia", MainActivity.currentCountry);
        assertEquals("1800 555 010", MainActivity.emergencyContactNumber);
        assertEquals(SYDNEY_LAT, MainActivity.mUserLocation.getLatitude(), 1e-9);
        assertEquals(MainActivity.LOCATION_INITIALIZED, broadcasts.get(0));

        // a fix in another country: reported, and the region asked again
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A fix in Japan. It is reported and triggers a new region lookup.
        shadowOf(locationManager).simulateLocation(fix(35.68, 139.69));
        // Two reports in total, the Sydney fix and this one, so index 1 holds the new latitude,
        // sent as the string "35.68".
        waitForRequests("zero_risk/mobile/reportLocation", 2);
        assertEquals(MainActivity.LOCATION_UPDATED, broadcasts.get(broadcasts.size() - 1));
        assertEquals("35.68", server.requests("zero_risk/mobile/reportLocation").get(1).params.get("latitude"));
        // A company user's location goes only to the zero_risk path, never to the public one.
        assertTrue(server.requests("mob/reportPublicUserLocation").isEmpty());
        waitFor("the new region", () -> "JP".equals(MainActivity.currentCountryCode));

        HomeFragment home = (HomeFragment) shown(main);
        // Tab index 5 is the health tab.
        selectTab(main, 5);
        assertTrue(shown(main) instanceof HealthFragment);
        // the Home that was left stops flashing its markers
        java.lang.reflect.Field flashes = HomeFragment.class.getDeclaredField("handler");
        flashes.setAccessible(true);
        assertFalse(((android.os.Handler) flashes.get(home)).hasMessages(0));
        assertTrue(MainActivity.mPreviousFragment instanceof HomeFragment);
        // The health tab shows the country from the newest region, not the one found at start.
        assertEquals("Japan", ((TextView) shown(main).getView().findViewById(R.id.profile_covid_country)).getText().toString());
        shown(main).getView().findViewById(R.id.covid_layout).performClick();
        // The country code is passed lowercased as the content extra.
        assertEquals("jp", nextStarted().getStringExtra("content"));
    }

    @Test
    public void leavingATabBeforeItsAnswerKeepsTheApp() {
        deviceAt(SYDNEY_LAT, SYDNEY_LNG);
        MainActivity main = openMain("traveller@example.com", false);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.main_tab_layout);
        // each tab, then Home at once, before the main thread has drawn any answer
        for (int tab = 1; tab < tabs.getTabCount(); tab++) {
            tabs.getTabAt(tab).select();
            main.getSupportFragmentManager().executePendingTransactions();
            tabs.getTabAt(0).select();
            main.getSupportFragmentManager().executePendingTransactions();
        }
        // Once every answer has been handled, Home must still be showing, with its alert list
        // holding 5 entries.
        waitForNetwork();
        assertTrue(shown(main) instanceof HomeFragment);
        assertEquals(5, ((ListView) shown(main).getView().findViewById(R.id.list_alert)).getAdapter().getCount());
    }

    @Test
    public void publicUserLocationIsReportedAsPublic() {
        // a phone with no Wi-Fi reading on an LTE cell reports no signal figure
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // An RSSI of 0 plus an LTE cell built with default values gives a reported signalStrength
        // of "0".
        android.net.wifi.WifiInfo noWifi = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(noWifi).setRssi(0);
        shadowOf((android.net.wifi.WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(noWifi);
        shadowOf((android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setAllCellInfo(java.util.List.of(org.robolectric.shadows.CellInfoLteBuilder.newBuilder().build()));
        // A fix in France, which the region check at the end expects to resolve to FR.
        deviceAt(48.8566, 2.3522);
        openMain("traveller@example.com", false);
        waitForRequests("mob/reportPublicUserLocation", 1);
        // Every parameter is sent as a string, including the boolean.
        assertEquals("true", server.requests("mob/reportPublicUserLocation").get(0).params.get("isDeviceActive"));
        assertEquals("0", server.requests("mob/reportPublicUserLocation").get(0).params.get("signalStrength"));
        waitFor("the region", () -> "FR".equals(MainActivity.currentCountryCode));
    }

    @Test
    public void tappedSosNotificationIsPinnedShownAndReported() {
        deviceAt(SYDNEY_LAT, SYDNEY_LNG);
        // These extras use the same keys that the messaging service puts into its notification
        // intent.
        Intent tapped = new Intent(app, MainActivity.class).putExtra("sosLat", "-33.86").putExtra("sosLng", "151.20")
                .putExtra("message", "Wen needs help").putExtra("notificationId", "n-42");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, tapped).setup();
        // The pin is parsed from the extras while the activity is created, before any map is
        // ready.
        assertEquals(1, MainActivity.mEmergencyLocations.size());
        assertEquals(-33.86, MainActivity.mEmergencyLocations.get(0).getLatitude(), 1e-9);
        assertTrue(dialogTexts(latestDialog()).contains("Wen needs help"));
        // A one-element array, so the callback lambda can hand the map out.
        com.google.android.gms.maps.GoogleMap[] map = new com.google.android.gms.maps.GoogleMap[1];
        ((com.google.android.gms.maps.MapView) controller.get().findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        // The latitude is compared exactly, because parsing "-33.86" always yields the same
        // double.
        waitFor("the SOS pin", () -> map[0].getMarkers().stream().anyMatch(marker ->
                app.getString(R.string.security_alert).equals(marker.getTitle()) && marker.getPosition().latitude == -33.86));
        waitForRequests("mob/notificationTapped", 1);
        assertEquals("n-42", server.requests("mob/notificationTapped").get(0).params.get("notificationID"));

        // delivered again to the open screen (single top)
        controller.newIntent(new Intent(tapped).putExtra("sosLat", "48.85").putExtra("sosLng", "2.35").putExtra("notificationId", "n-43"));
        // The new intent adds a second location instead of replacing the first, and is reported
        // again with its own id.
        assertEquals(2, MainActivity.mEmergencyLocations.size());
        waitForRequests("mob/notificationTapped", 2);
    }
}
