/*
 * Application subclass that holds login and itinerary state for the whole app. On start it records
 * itself as the shared instance, initialises the date-time backport and loads the stored email and
 * company flag from the userdetails preferences. It then puts the saved session cookie back into
 * the RemotingConfig cookie store and loads the cached itinerary JSON. loginAs writes the email,
 * flag and session cookie back to preferences, and updateItineraryData parses and caches new
 * itinerary JSON. logout clears cookies and preferences before opening LoginActivity.
 */
package au.com.ci.zerorisk.tracker.controller;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import au.com.ci.zerorisk.tracker.activity.LoginActivity;
import au.com.ci.zerorisk.tracker.remoting.utils.RemotingConfig;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.jakewharton.threetenabp.AndroidThreeTen;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

public class ApplicationController extends Application {

    private static final String TAG = ApplicationController.class.getSimpleName();

    public static final String GOOGLE_API_PROJECT_ID = "YOUR_GOOGLE_API_PROJECT_ID";

    /**
     * Set in onCreate, so sharedInstance returns null until the application has been created.
     */
    private static ApplicationController _instance;

    /**
     * Shared preferences to store user details
     */
    private static final String PREFERENCES = "userdetails";
    private String email;
    private boolean isCompany;

    /**
     * Serves both as the name of the session cookie to look for and as the preference key that
     * stores its value.
     */
    private static final String COOKIE_NAME = "IPhoneAppCookie";
    /**
     * Preference key under which the session cookie's domain is stored.
     */
    private static final String COOKIE_DOMAIN = "Cookie Domain";

    /**
     * Parsed itinerary JSON, kept in document order. It is loaded from the cache file at start and
     * replaced by updateItineraryData, and it stays null while neither has produced data.
     */
    private Map<String, Object> allItineraryData;

    /**
     * The selected itinerary and the SOS map below are kept only in memory; nothing here writes
     * them to preferences or to the cache file.
     */
    private Map<String, Object> selectedItinerary;

    private TreeMap<String, Object> SOSEmergencyMap;

    private static Context context;

    /**
     * The file that is used to cache data retrieved from the server.
     */
    private static final String ITINERARY_DATA_FILE = "itineraryData-v1.json";

    public static ApplicationController sharedInstance() {
        return _instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The ThreeTen backport needs its time-zone data loaded before any of its date-time
        // classes are used.
        AndroidThreeTen.init(this);
        ApplicationController._instance = this;

        SharedPreferences preferences = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        email = preferences.getString("email", null);
        isCompany = preferences.getBoolean("isCompany", false);

        Log.i(TAG, "Stored user email: " + email);

        // Cookies and cache are restored before onCreate returns, so activities started afterwards
        // already see the session and the itinerary data.
        restoreCookies(preferences);
        restoreCache();

        // getAppContext returns null until this line has run.
        ApplicationController.context = getApplicationContext();
    }

    public static Context getAppContext() {
        return ApplicationController.context;
    }

    /**
     * Rebuilds the saved session cookie in the shared cookie store, so requests made after a
     * restart carry the logged-in session. The domain is null if none was stored.
     */
    private void restoreCookies(SharedPreferences preferences) {
        String sessionCookie = preferences.getString(COOKIE_NAME, null);
        if (sessionCookie != null) {
            Log.v(TAG, "Restoring authentication cookie.");
            String cookieDomain = preferences.getString(COOKIE_DOMAIN, null);
            CookieStore cookieStore = RemotingConfig.getInstance().getCookieStore();
            BasicClientCookie toCookie = new BasicClientCookie(COOKIE_NAME, sessionCookie);
            toCookie.setDomain(cookieDomain);
            cookieStore.addCookie(toCookie);
        } else {
            Log.v(TAG, "No existing authentication cookie found.");
        }
    }

    public void loginAs(String email, boolean isCompany) {
        Log.i(TAG, "Logging in as: " + email);
        this.email = email;
        this.isCompany = isCompany;

        // Email, flag and cookie go into one editor, so a single commit writes them together.
        SharedPreferences.Editor editor = getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit();
        editor.putString("email", email);
        editor.putBoolean("isCompany", isCompany);
        /*
         * Save the cookies sent by the server, so that the login details are retained across restarts.
         */
        saveCookies(editor);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    /**
     * Copies the session cookie's value and domain into the editor, matching names without regard
     * to case. If two cookies match, the second overwrites the first in the editor and a count of
     * 2 is logged as an error. If none match, nothing is put and any cookie stored earlier stays.
     */
    private void saveCookies(SharedPreferences.Editor editor) {
        int count = 0;
        CookieStore cookieStore = RemotingConfig.getInstance().getCookieStore();
        List<org.apache.http.cookie.Cookie> cookies = cookieStore.getCookies();
        for (org.apache.http.cookie.Cookie cookie : cookies) {
            if (cookie.getName().equalsIgnoreCase(COOKIE_NAME)) {
                count++;
                Log.i(TAG, "Saving Authentication cookie...");
                editor.putString(COOKIE_NAME, cookie.getValue());
                editor.putString(COOKIE_DOMAIN, cookie.getDomain());
            }
        }
        if (count == 1) {
            Log.v(TAG, "Saved auth cookie to shared preferences.");
        } else if (count > 1) {
            Log.e(TAG, "Found multiple cookies. Expected one.");
        } else {
            Log.e(TAG, "Did not find a auth cookie to save to shared preferences.");
        }
    }

    /**
     * Updates the itinerary data. The data is stored in a file so that it can be loaded later.
     *
     * @param responseString The current itinerary data.
     */
    public Map updateItineraryData(String responseString) {
        // The response is parsed before it is written to the file, so text that does not parse is
        // never cached. If parsing fails, allItineraryData keeps its previous value, and that value
        // is returned.
        try {
            Gson gson = new Gson();
            // Gson reads into a LinkedHashMap, so JSON numbers come back as Double values. If the
            // file write below fails, the map already holds the new data while the file still has
            // the old.
            allItineraryData = gson.fromJson(responseString, LinkedHashMap.class);

            FileOutputStream outputStream = openFileOutput(ITINERARY_DATA_FILE, Context.MODE_PRIVATE);
            outputStream.write(responseString.getBytes());
            outputStream.close();

            Log.i(TAG, "Parsed response.");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return allItineraryData;
    }

    /**
     * Streams the cached file through a JsonReader; if no file exists yet, allItineraryData stays
     * null.
     */
    private void restoreCache() {
        // Read Itineraries from JSON to get the Config...
        Gson gson = new Gson();
        try {
            FileInputStream fis = openFileInput(ITINERARY_DATA_FILE);
            JsonReader reader = new JsonReader(new InputStreamReader(fis, "UTF-8"));

            allItineraryData = gson.fromJson(reader, LinkedHashMap.class);
            reader.close();
        } catch (FileNotFoundException e) {
            // No cached itinerary data yet.
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void logout(Activity activity) {
        CookieStore cookieStore = RemotingConfig.getInstance().getCookieStore();
        // Clearing the store drops the session cookie from every later request.
        cookieStore.clear();

        SharedPreferences sharedPreferences = activity.getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // clear removes every entry in userdetails, including the email, the company flag and the
        // saved cookie.
        editor.clear();
        editor.commit();

        Intent intent = new Intent(activity, LoginActivity.class);
        // startActivity runs here on the Application context, which has no task of its own, so
        // NEW_TASK is needed to start LoginActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, and that case counts
        // as offline.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isCompany() {
        return isCompany;
    }

    public void setCompany(boolean isCompany) {
        this.isCompany = isCompany;
    }

    /**
     * Returns the held map itself, so a caller that changes it changes the shared state.
     */
    public Map<String, Object> getAllItineraryData() {
        return allItineraryData;
    }

    public void setAllItineraryData(Map<String, Object> allItineraryData) {
        this.allItineraryData = allItineraryData;
    }

    public Map<String, Object> getSelectedItinerary() {
        return selectedItinerary;
    }

    public void setSelectedItinerary(Map<String, Object> selectedItinerary) {
        this.selectedItinerary = selectedItinerary;
    }

    public TreeMap<String, Object> getSOSEmergencyMap() {
        return SOSEmergencyMap;
    }

    public void setSOSEmergencyMap(TreeMap<String, Object> sOSEmergencyMap) {
        this.SOSEmergencyMap = sOSEmergencyMap;
    }

}
