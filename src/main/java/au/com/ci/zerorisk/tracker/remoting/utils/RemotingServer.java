package au.com.ci.zerorisk.tracker.remoting.utils;

/**
 * Where the app's web server is. The base URL comes from the "zerorisk.server.url" setting (a
 * system property), ending in "/"; the Places host from "zerorisk.places.url", which defaults to
 * the app's server.
 */
public class RemotingServer {

    public static final String SERVER_URL_SETTING = "zerorisk.server.url";
    public static final String PLACES_URL_SETTING = "zerorisk.places.url";
    private static final String DEFAULT_URL = "http://localhost:8080/";

    private final String url;

    private RemotingServer(String url) {
        this.url = url.endsWith("/") ? url : url + "/";
    }

    public static RemotingServer active() {
        return new RemotingServer(System.getProperty(SERVER_URL_SETTING, DEFAULT_URL));
    }

    public String getUrl() {
        return url;
    }

    public String getPlacesUrl() {
        return new RemotingServer(System.getProperty(PLACES_URL_SETTING, url)).getUrl();
    }
}
