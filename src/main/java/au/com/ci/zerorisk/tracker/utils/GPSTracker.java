/*
 * Reads the device's last known location, preferring the GPS provider and falling back to the
 * network provider when GPS has no fix. The constructor does one read, and each later getLocation
 * call reads again, updating the cached location and the provider flag. getLatitude, getLongitude
 * and canGetLocation report what the latest read left behind. The flag only says a provider is on,
 * so it can be true while no location was read, for instance without fine location permission.
 */
package au.com.ci.zerorisk.tracker.utils;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

/**
 * The device's last known location, from GPS or else the network provider. canGetLocation is
 * false while both providers are off.
 */
public class GPSTracker {

    private final Context mContext;
    /**
     * Only assigned when a provider is queried, so a read with both providers off or no permission
     * leaves the previous fix in place.
     */
    private Location location;
    private boolean canGetLocation;

    public GPSTracker(Context context) {
        this.mContext = context;
        getLocation();
    }

    public Location getLocation() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // True with either provider on; permission is checked separately on the next line.
        canGetLocation = gpsEnabled || networkEnabled;
        if (canGetLocation && ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (gpsEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            // The network provider is asked only when GPS is off or returned no fix.
            if (location == null && networkEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }
        return location;
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        // Gives 0 when no fix has been read, which a caller cannot tell apart from a real
        // coordinate of 0.
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    /**
     * Asks the user to turn location on, and opens the location settings if they agree.
     */
    public void showSettingsAlert() {
        new AlertDialog.Builder(mContext)
                .setTitle("GPS settings")
                .setMessage("GPS is not enabled. Do you want to go to the settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
