/*
 * Runs one HTTP GET on a background thread and hands the reply body to a subclass. doInBackground
 * asks the subclass for a path and query parameters and joins them onto the active server URL
 * through generateDynamicURL. It sends cookies from the android.webkit CookieManager, stores any
 * Set-Cookie headers back there, and reads the whole body as a string. The subclass turns that
 * string into its result in buildResponseFromBody, which runs on the background thread before
 * onPostExecute. When the device is offline nothing is sent and buildResponseFromBody is not
 * called.
 */
package au.com.ci.zerorisk.tracker.remoting;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import au.com.ci.zerorisk.tracker.controller.ApplicationController;
import au.com.ci.zerorisk.tracker.remoting.utils.RemotingServer;
import au.com.ci.zerorisk.tracker.utils.Utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class RemotingGetBase extends AsyncTask<Void, Void, Void>
{
    private static final String TAG = "RemotingGetBase";
    /**
     * Start time in milliseconds, read only by the elapsed-time log line at the end.
     */
    private long timer;

    public static final int HTTP_METHOD_NOT_ALLOWED = 405;

    @Override
    protected Void doInBackground(Void... params)
    {
        timer = System.currentTimeMillis();

        Log.v(TAG, "Checking network state");
        boolean onlineState = ApplicationController.sharedInstance().isOnline();
        // Returning here skips buildResponseFromBody, so a subclass keeps whatever result it
        // already held, for example a field that is still null.
        if (!onlineState)
        {
            Log.w(TAG, "No network connection");
            return null;
        }

        Log.i(TAG, "START: background thread for network.");
        String dynamicRequestURL = dynamicRequestURL();

        String body = null;

        Log.v(TAG, "Dynamic Request URL: " + dynamicRequestURL);

        HttpURLConnection urlConnection = null;
        // Set once the response has been built on the success path, so it is not built twice
        boolean responseBuilt = false;
        try
        {
            URL url = new URL(dynamicRequestURL);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Connecting may take up to 10 seconds and each read up to 60 seconds. Exceeding
            // either timeout ends in the SocketTimeoutException branch below.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(60000);

            // CookieSyncManager needs a Context before getInstance can be called. The subclass's
            // context is preferred, and the application context is the fallback.
            if (getContext() != null)
            {
                CookieSyncManager.createInstance(getContext());
            }
            else
            {
                CookieSyncManager.createInstance(ApplicationController.getAppContext());
            }

            CookieSyncManager.getInstance().sync();
            CookieManager cookieManager = CookieManager.getInstance();
            // Cookies the CookieManager already holds for this exact URL are sent with the
            // request.
            String cookie = cookieManager.getCookie(urlConnection.getURL().toString());
            if (cookie != null)
            {
                urlConnection.setRequestProperty("Cookie", cookie);
            }

            urlConnection.connect();
            // Each Set-Cookie header in the reply is stored back, so later requests through this
            // class send those cookies too.
            List<String> cookieList = urlConnection.getHeaderFields().get("Set-Cookie");
            if (cookieList != null)
            {
                for (String cookieHeader : cookieList)
                {
                    cookieManager.setCookie(urlConnection.getURL().toString(), cookieHeader);
                }
            }

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            // The full body is held in memory as one string before any parsing happens.
            body = Utils.getStringFromInputStream(in);

            Log.v(TAG, "Building response from body");
            buildResponseFromBody(body);
            responseBuilt = true;
        }
        catch (SocketTimeoutException e)
        {
            // A timeout replaces the body with a FAILURE status JSON that carries a message for
            // the user. The finally block then passes this JSON to buildResponseFromBody.
            HashMap<String, String> errorData = new HashMap<String, String>();
            errorData.put("status", "FAILURE");
            errorData.put("friendlyReason", "There was an issue connecting to the server. Please check your internet connection and try again.");
            Gson gson = new GsonBuilder().create();
            body = gson.toJson(errorData);
        }
        catch (Exception e)
        {
            // body stays null here, unless the exception came from buildResponseFromBody itself.
            // In that case the finally block calls it a second time with the same body.
            e.printStackTrace();
        }
        finally
        {
            if (urlConnection != null)
            {
                urlConnection.disconnect();
            }
            if (!responseBuilt)
            {
                buildResponseFromBody(body);
            }
        }

        Log.i(TAG, "FINISH: background thread for network.");
        long currentTime = System.currentTimeMillis();
        Log.i(TAG, "Time Taken for " + getRemotePath() + " is:" + (currentTime - timer));
        return null;
    }

    protected abstract Context getContext();

    protected abstract void buildResponseFromBody(String body);

    protected abstract String getRemotePath();

    protected abstract Map<String, String> requestParams();

    private String dynamicRequestURL()
    {
        return generateDynamicURL(getRemotePath(), requestParams());
    }

    /**
     * Appends the path to the base URL, then adds each parameter as key=value: the first one after
     * "?" and each later one after "&". Values are URL-encoded in UTF-8 and keys are used as
     * given. For path mob/verifySubscription and {email: "a b@c"}, the result is the active server
     * URL followed by mob/verifySubscription?email=a+b%40c. Parameters appear in the map's
     * iteration order, and an empty map adds no "?" at all.
     */
    public static String generateDynamicURL(String remotePath, Map<String, String> requestParams)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(RemotingServer.active().getUrl());
        buffer.append(remotePath);
        Iterator<String> iterator = requestParams.keySet().iterator();
        boolean first = true;
        while (iterator.hasNext())
        {
            if (!first)
            {
                buffer.append("&");
            }
            else
            {
                buffer.append("?");
                first = false;
            }

            String key = iterator.next();
            buffer.append(key);
            buffer.append("=");

            try
            {
                buffer.append(java.net.URLEncoder.encode(requestParams.get(key), "UTF-8"));
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }

        return buffer.toString();
    }

}
