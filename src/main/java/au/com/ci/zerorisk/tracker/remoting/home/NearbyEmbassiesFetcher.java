package au.com.ci.zerorisk.tracker.remoting.home;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import au.com.ci.zerorisk.tracker.activity.MainActivity;
import au.com.ci.zerorisk.tracker.remoting.RemotingGetBase;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;
import au.com.ci.zerorisk.tracker.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Fetches embassies near a location. No dialog is shown.
 */
public class NearbyEmbassiesFetcher extends RemotingGetBase {

    private ResponseHandler responseHandler;
    private GenericResponse result;
    private Activity activity;
    private final String mURL = "mob/getNearbyEmbassies";
    private Location location;

    public NearbyEmbassiesFetcher(Activity activity, Location location, ResponseHandler responseHandler)
    {
        this.activity  = activity;
        // When Utils.isLocationNull reports the given location, MainActivity.mUserLocation is used
        // instead. It is read once at construction, so later changes are not seen.
        this.location     = Utils.isLocationNull(location) ? MainActivity.mUserLocation :  location;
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
        // result is null if building the response threw a JSONException.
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
        // Coordinates are sent in Double.toString form. For example, 35.6762 becomes "35.6762".
        params.put("latitude", String.valueOf(location.getLatitude()));
        params.put("longitude", String.valueOf(location.getLongitude()));
        return params;
    }

    @Override
    protected void buildResponseFromBody(String responseString)
    {
        try
        {
            // Only a null body becomes "FAILURE". Empty text is passed to build.
            result = responseString == null ? GenericResponse.build(this, "{\"status\":\"FAILURE\"}") : GenericResponse.build(this, responseString);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the location actually sent, which may be the MainActivity fallback.
     */
    public Location getLocation()
    {
        return location;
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
