/*
 * Sends one HTTP POST on a background thread and hands the reply to a subclass. The subclass
 * supplies a path, which is appended to the active server URL with no query string, and a request
 * entity. The shared HttpClient from RemotingConfig sends the request, so its cookie store carries
 * cookies from one request to the next. The reply body is read as text and passed together with
 * the HttpResponse to buildResponseFromBody. If the exchange fails, null and null are passed
 * instead.
 */
package au.com.ci.zerorisk.tracker.remoting;

import android.os.AsyncTask;
import android.util.Log;

import au.com.ci.zerorisk.tracker.remoting.utils.RemotingConfig;
import au.com.ci.zerorisk.tracker.remoting.utils.RemotingServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;

public abstract class RemotingMultipartBase extends AsyncTask<Void, Void, Void>
{
    private static final String TAG = RemotingMultipartBase.class.toString();
    /**
     * Start time in milliseconds, used only to log how long the request took.
     */
    private long timer;

    @Override
    protected Void doInBackground(Void... params)
    {
        timer = System.currentTimeMillis();
        Log.i(TAG, "START: background thread for network.");
        String dynamicRequestURL = dynamicRequestURL();
        // requestEntity is called here, on the background thread, before any network work starts.
        HttpEntity httpPostEntity = requestEntity();

        Log.v(TAG, "Dynamic Request URL: " + dynamicRequestURL);

        RemotingConfig remotingConfig = RemotingConfig.getInstance();
        HttpClient httpclient = remotingConfig.getHttpClient();
        HttpPost httpPost = new HttpPost(dynamicRequestURL);
        httpPost.setEntity(httpPostEntity);

        // Set once the response has been built from the body, so no empty response follows
        boolean responseBuilt = false;
        try
        {
            Log.v(TAG, "BEFORE Sending request");

            // The shared store's cookies are logged before and after execute, so the log shows
            // which cookies the server added or changed.
            List<Cookie> cookies = remotingConfig.getCookieStore().getCookies();
            for ( Cookie cookie : cookies ) {
                Log.v(TAG, "COOKIE:" + cookie.toString());
            }

            HttpResponse response = httpclient.execute(httpPost);

            Log.v(TAG, "AFTER Receiving request");

            cookies = remotingConfig.getCookieStore().getCookies();
            for ( Cookie cookie : cookies ) {
                Log.v(TAG, "COOKIE:" + cookie.toString());
            }

            // Lines are joined with "\n" and no newline follows the last line, so "a\r\nb\n"
            // becomes "a\nb". The reader decodes bytes with the platform default charset.
            BufferedReader r = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuffer buffer = new StringBuffer();
            String line;
            boolean first = true;
            while ((line = r.readLine()) != null)
            {
                if (!first)
                {
                    buffer.append("\n");
                }
                first = false;
                buffer.append(line);
            }
            Log.v(TAG, "Building response from body");
            buildResponseFromBody(response, buffer.toString());
            responseBuilt = true;

        }
        catch (ClientProtocolException e)
        {
            // Protocol and I/O errors are only printed. The finally block then tells the subclass
            // about them by passing a null response and a null body.
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Any failure before the flag is set, whether a checked or an unchecked exception,
            // ends with this call. Subclasses must therefore accept a null response and a null
            // body.
            if (!responseBuilt)
            {
                buildResponseFromBody(null, null);
            }
        }

        Log.i(TAG, "FINISH: background thread for network.");
        long currentTime = System.currentTimeMillis();
        Log.i(TAG, "Time Taken for " + getRemotePath() + " is:" + (currentTime - timer));
        return null;
    }

    protected abstract void buildResponseFromBody(HttpResponse response, String s);

    protected abstract String getRemotePath();

    protected abstract HttpEntity requestEntity();

    /**
     * Returns just the base URL plus the path, because POST parameters travel in the entity rather
     * than in the query.
     */
    private String dynamicRequestURL()
    {
        String remotePath = getRemotePath();

        StringBuffer buffer = new StringBuffer();
        buffer.append(RemotingServer.active().getUrl());
        buffer.append(remotePath);

        return buffer.toString();
    }

    /**
     * Builds a query string: "?" before the first pair, "&" before each later pair, with values
     * URL-encoded in UTF-8. For example, {a: "1", b: "x y"} gives path?a=1&b=x+y, in the map's
     * iteration order. doInBackground builds its URL through dynamicRequestURL instead.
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
