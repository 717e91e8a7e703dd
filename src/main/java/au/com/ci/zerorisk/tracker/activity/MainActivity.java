/*
 * Hosts the tab bar and one content fragment, and drives location for the whole app through public
 * static fields that the fragments read. onCreate signs in the user from the launching intent's
 * extras, builds the tabs, seeds the location from the last known reading, shows Home, then
 * requests the user's info and handles any SOS notification in the intent. While the activity is
 * resumed, GPS fixes arrive and each one goes through onLocationFix. That method updates
 * mUserLocation in place, broadcasts, reports the position and refreshes the country. Server
 * answers fill currentCountry, currentCountryCode, userType and emergencyContactNumber
 * asynchronously, so readers may see them unset for a while.
 */
package au.com.ci.zerorisk.tracker.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.controller.ApplicationController;
import au.com.ci.zerorisk.tracker.fragment.HealthFragment;
import au.com.ci.zerorisk.tracker.fragment.HomeFragment;
import au.com.ci.zerorisk.tracker.fragment.NewsFragment;
import au.com.ci.zerorisk.tracker.fragment.ProfileFragment;
import au.com.ci.zerorisk.tracker.fragment.ReportItFragment;
import au.com.ci.zerorisk.tracker.fragment.SOSEmergencyFragment;
import au.com.ci.zerorisk.tracker.fragment.SafetyTipsFragment;
import au.com.ci.zerorisk.tracker.model.Type;
import au.com.ci.zerorisk.tracker.remoting.home.CurrentRegionFetcher;
import au.com.ci.zerorisk.tracker.remoting.home.ReportLocation;
import au.com.ci.zerorisk.tracker.remoting.home.ReportUserLocation;
import au.com.ci.zerorisk.tracker.remoting.notification.CheckNotification;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;
import au.com.ci.zerorisk.tracker.remoting.user.UserInfoRequest;
import au.com.ci.zerorisk.tracker.utils.GPSTracker;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The main screen: tabs for Home, News, Report It, Safety tips, SOS contacts, Health and Profile.
 * It follows the device's location for every screen, reports it to the server, and learns the
 * current region and the user's type from the server.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Local broadcast actions carry no extras; receivers read the position from mUserLocation.
     */
    public static final String LOCATION_INITIALIZED = "au.com.ci.zerorisk.LOCATION_INITIALIZED";
    public static final String LOCATION_UPDATED = "au.com.ci.zerorisk.LOCATION_UPDATED";

    /**
     * The device's location. It is one object, updated in place on every fix, and reads 0,0 until
     * the first fix.
     */
    public static Location mUserLocation = new Location("");
    /**
     * Where a place picked in Home's search goes: Report It or SOS contacts when Home was opened
     * from it, else Home itself.
     */
    public static Fragment mPreviousFragment;
    /**
     * Filled from the "data" object of the region answer; null until then, or when the key is
     * absent.
     */
    public static String currentCountry;
    public static String currentCountryCode;
    /**
     * Empty until the user-info answer arrives; also empty when that answer has no userType.
     */
    public static String userType = "";
    public static String emergencyContactNumber;
    public static Type mGeneralHealthData;
    /**
     * Grows by one for each SOS notification whose coordinates parse; nothing in this class
     * removes entries.
     */
    public static ArrayList<Location> mEmergencyLocations = new ArrayList<Location>();

    /**
     * A tab's position is the index newFragment switches on, so this order must match that switch
     * and Home must stay first.
     */
    private static final String[] TABS = {"Home", "News", "Report It", "Safety tips", "SOS contacts", "Health", "Profile"};

    private Fragment mCurrentFragment;
    private LocationManager mLocationManager;
    /**
     * False until the first fix. It picks which action onLocationFix broadcasts and stops
     * readLastKnownLocation from overwriting a live fix.
     */
    private boolean mLocationInitialized = false;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onLocationFix(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        String email = getIntent().getStringExtra("email");
        // Only a launch that carries an e-mail signs in; otherwise the controller's existing
        // session stands.
        if (email != null) {
            ApplicationController.sharedInstance().loginAs(email, getIntent().getBooleanExtra("isCompany", false));
        }

        TabLayout tabs = (TabLayout) findViewById(R.id.main_tab_layout);
        for (String tab : TABS) {
            tabs.addTab(tabs.newTab().setText(tab));
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showFragment(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The fragments read mUserLocation as they start, so a known location is in it before Home starts.
        readLastKnownLocation();
        // The listener is added after the tabs, so it never fires for the first tab's automatic
        // selection; Home is therefore shown explicitly here.
        showFragment(0);

        // onResume and onPause both use this manager and both run after onCreate, so it is always
        // set by then.
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        fetchUserInfo();
        // The launching intent may itself come from a tapped notification.
        handleNotification(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() pointing at the newest intent for any later reader.
        setIntent(intent);
        handleNotification(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without fine-location permission neither the seed nor GPS updates run, and mUserLocation
        // keeps its current value.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            readLastKnownLocation();
            if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Asks for a fix at most every 10000 ms and only after a move of at least 10 m.
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, mLocationListener);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops updates while paused so the listener never runs in the background; onResume
        // registers it again.
        mLocationManager.removeUpdates(mLocationListener);
    }

    private void readLastKnownLocation() {
        Location lastKnown = new GPSTracker(this).getLocation();
        // Only seeds the location: after the first fix, a stale last-known reading is ignored, and
        // a null reading leaves the location at 0,0.
        if (!mLocationInitialized && lastKnown != null) {
            onLocationFix(lastKnown);
        }
    }

    /**
     * Shows a new fragment for the tab, so its view starts as on the first opening.
     */
    private void showFragment(int position) {
        Fragment next = newFragment(position);
        if (next instanceof HomeFragment) {
            // Home opened from Report It or SOS contacts remembers that screen, so a picked place
            // goes back to it; any other route points at the new Home itself.
            mPreviousFragment = mCurrentFragment instanceof ReportItFragment || mCurrentFragment instanceof SOSEmergencyFragment ? mCurrentFragment : next;
        }
        mCurrentFragment = next;
        // replace drops the previous fragment, so switching tabs never keeps a screen's state.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, next).commit();
    }

    private Fragment newFragment(int position) {
        switch (position) {
            case 1:
                return new NewsFragment();
            case 2:
                return new ReportItFragment();
            case 3:
                return new SafetyTipsFragment();
            case 4:
                return new SOSEmergencyFragment();
            case 5:
                return new HealthFragment();
            case 6:
                return new ProfileFragment();
            default:
                // Position 0 and any unknown position give Home.
                return new HomeFragment();
        }
    }

    /**
     * Keeps the new fix in mUserLocation, tells the screens (initialised on the first fix, updated
     * after), reports it to the server and asks for the current region.
     */
    private void onLocationFix(Location location) {
        // set copies into the shared object, so screens holding a reference to it see the new
        // values without re-reading the field.
        mUserLocation.set(location);
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent(mLocationInitialized ? LOCATION_UPDATED : LOCATION_INITIALIZED));
        // Company accounts and individual users report through different requests; both answers
        // are ignored.
        if (ApplicationController.sharedInstance().isCompany()) {
            new ReportLocation(this, mUserLocation, new ReportLocation.ResponseHandler() {
                @Override
                public void response(GenericResponse response) {
                }
            }).execute();
        } else {
            new ReportUserLocation(this, mUserLocation, true, new ReportUserLocation.ResponseHandler() {
                @Override
                public void response(GenericResponse response) {
                }
            }).execute();
        }
        mLocationInitialized = true;
        // Passes a copy, so the region lookup keeps this fix even if mUserLocation changes before
        // the request runs.
        new CurrentRegionFetcher(this, new Location(mUserLocation), new CurrentRegionFetcher.ResponseHandler() {
            @Override
            public void response(GenericResponse response) {
                JSONObject region = data(response);
                if (region != null) {
                    // With a null fallback, the field becomes null when the answer lacks the key.
                    currentCountry = region.optString("country", null);
                    currentCountryCode = region.optString("countryCode", null);
                }
            }
        }).execute();
    }

    private void fetchUserInfo() {
        String email = ApplicationController.sharedInstance().getEmail();
        // No signed-in e-mail means no lookup, and userType then stays empty.
        if (email == null) {
            return;
        }
        new UserInfoRequest(this, email, new UserInfoRequest.ResponseHandler() {
            @Override
            public void response(GenericResponse response) {
                JSONObject info = data(response);
                if (info != null) {
                    userType = info.optString("userType", "");
                    emergencyContactNumber = info.optString("emergencyContactNumber", null);
                }
            }
        }).execute();
    }

    /**
     * The "data" object of a successful answer, or null.
     */
    private static JSONObject data(GenericResponse response) {
        if (response == null || !response.isSuccess()) {
            return null;
        }
        try {
            // Parse failures and a missing "data" object both end as null, which callers treat as
            // no answer.
            return new JSONObject(response.getResponse()).optJSONObject("data");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A tapped SOS notification: its location is pinned on Home, its message shown, and the tap
     * reported to the server.
     */
    private void handleNotification(Intent intent) {
        String sosLat = intent.getStringExtra("sosLat");
        String sosLng = intent.getStringExtra("sosLng");
        // Ordinary launches carry no coordinates, so the rest of the intent is not read.
        if (sosLat == null || sosLng == null) {
            return;
        }
        try {
            Location sosLocation = new Location("");
            sosLocation.setLatitude(Double.parseDouble(sosLat));
            sosLocation.setLongitude(Double.parseDouble(sosLng));
            // An unparsable coordinate skips only the pin; the message and the opened report below
            // still go ahead.
            mEmergencyLocations.add(sosLocation);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        String message = intent.getStringExtra("message");
        if (message != null) {
            new AlertDialog.Builder(this).setTitle(R.string.security_alert).setMessage(message)
                    .setPositiveButton(android.R.string.ok, null).show();
        }
        String notificationId = intent.getStringExtra("notificationId");
        // The server is told the notification was opened only when the intent names it.
        if (notificationId != null) {
            new CheckNotification(this, notificationId, new CheckNotification.ResponseHandler() {
                @Override
                public void response(GenericResponse result) {
                }
            }).execute();
        }
    }
}
