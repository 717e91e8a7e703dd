/*
 * getInstance and getHttpClient each build their object on first use under a lock, so concurrent
 * callers get the same instance. Each cookie operation looks the server URL up again, so a changed
 * server setting moves later reads and writes to the new host.
 */
package au.com.ci.zerorisk.tracker.remoting.utils;

import android.webkit.CookieManager;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The one HttpClient the app shares, and its cookie store. The store keeps the session in the
 * WebView cookie jar for the server's URL, where RemotingGetBase and the web views read and write
 * it, so a saved or restored session cookie is the one every request sends.
 */
public class RemotingConfig {

    private static RemotingConfig instance;

    private final CookieStore cookieStore = new ServerCookieStore();
    private HttpClient httpClient;

    public static synchronized RemotingConfig getInstance() {
        if (instance == null) {
            instance = new RemotingConfig();
        }
        return instance;
    }

    public CookieStore getCookieStore() {
        return cookieStore;
    }

    public synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = HttpClientBuilder.create().setDefaultCookieStore(cookieStore).build();
        }
        return httpClient;
    }

    private static class ServerCookieStore implements CookieStore {

        private String serverUrl() {
            return RemotingServer.active().getUrl();
        }

        @Override
        public void addCookie(Cookie cookie) {
            // Only name and value are passed on, with path fixed to /; the cookie's own domain,
            // expiry and secure flag are dropped.
            CookieManager.getInstance().setCookie(serverUrl(), cookie.getName() + "=" + cookie.getValue() + "; path=/");
        }

        @Override
        public List<Cookie> getCookies() {
            List<Cookie> cookies = new ArrayList<Cookie>();
            String serverUrl = serverUrl();
            String header = CookieManager.getInstance().getCookie(serverUrl);
            if (header != null) {
                // The header looks like "a=1; b=2": splitting on ';' and trimming gives cookies a
                // and b; a piece with no '=' or starting with '=' is skipped, and a value
                // containing '=' keeps everything after the first one.
                for (String pair : header.split(";")) {
                    int equals = pair.indexOf('=');
                    if (equals > 0) {
                        BasicClientCookie cookie = new BasicClientCookie(pair.substring(0, equals).trim(), pair.substring(equals + 1).trim());
                        // Each rebuilt cookie gets the server's host and path /, so it matches
                        // requests to that host.
                        cookie.setDomain(URI.create(serverUrl).getHost());
                        cookie.setPath("/");
                        cookies.add(cookie);
                    }
                }
            }
            return cookies;
        }

        @Override
        public boolean clearExpired(Date date) {
            // Expiry is left to the WebView cookie jar; nothing is purged here, and false reports
            // that nothing was.
            return false;
        }

        @Override
        public void clear() {
            // Removes every WebView cookie, not only the server's, and passes no callback, so
            // completion is not awaited.
            CookieManager.getInstance().removeAllCookies(null);
        }
    }
}
