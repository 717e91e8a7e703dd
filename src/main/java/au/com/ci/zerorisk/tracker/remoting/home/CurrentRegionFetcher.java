package au.com.ci.zerorisk.tracker.remoting.home;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import au.com.ci.zerorisk.tracker.remoting.RemotingGetBase;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

/**
 * Asks the server for the region at a location. No dialog is shown, so the UI stays usable while
 * it runs.
 */
public class CurrentRegionFetcher extends RemotingGetBase {

    private ResponseHandler responseHandler;
    private GenericResponse result;
    private Activity activity;
    private final String mURL = "mob/getCurrentRegion";
    /**
     * Used as given. There is no fallback to MainActivity.mUserLocation, so it must be non-null
     * before execute.
     */
    private Location location;

    public CurrentRegionFetcher(Activity activity, Location location, ResponseHandler responseHandler)
    {
        this.activity  = activity;
        this.location     = location;
        this.responseHandler = responseHandler;
    }

    /**
     * Runs on the UI thread before {@link #doInBackground}.
     *
     */
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    /**
     * Runs on the UI thread after {@link #doInBackground}. The
     * specified result is the value returned by {@link #doInBackground}.
     *
     */
    @Override
    protected void onPostExecute(Void aVoid)
    {
        // Called on the UI thread. result is null if GenericResponse.build threw a JSONException.
        responseHandler.response(result);
    }

    /**
     * This method returns the Parameters which are ought to be sent to
     * server.
     *
     * @return   The Parameters Which needs to be send to Server
     */
    @Override
    protected Map<String, String> requestParams()
    {
        Map<String, String> params = new HashMap<String, String>();
        // Sent as Double.toString text. For example, 144.9631 becomes "144.9631".
        params.put("latitude", String.valueOf(location.getLatitude()));
        params.put("longitude", String.valueOf(location.getLongitude()));
        return params;
    }

    @Override
    protected void buildResponseFromBody(String responseString)
    {
        try
        {
            // A null, empty or whitespace-only body is built as "FAILURE" rather than parsed.
            result = StringUtils.isBlank(responseString) ? GenericResponse.build(this, "{\"status\":\"FAILURE\"}") : GenericResponse.build(this, responseString);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected Context getContext()
    {
        return activity;
    }

    @Override
    protected String getRemotePath()
    {
        return mURL;
    }

    public interface ResponseHandler
    {
        void response(GenericResponse genericResponse);
    }
}
