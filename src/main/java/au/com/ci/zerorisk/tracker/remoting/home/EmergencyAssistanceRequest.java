/*
 * Posts an emergency help request carrying the user's coordinates to the SOS path, showing a
 * progress dialog for the length of the call. The three constructor arguments feed the hooks: the
 * location becomes the latitude and longitude parameters, the reply body becomes a GenericResponse
 * stored in result, and the activity supplies both the context and the dialog text. Once the call
 * finishes, onPostExecute gives the handler that result and then closes the dialog.
 */
package au.com.ci.zerorisk.tracker.remoting.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.remoting.RemotingGetBase;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class EmergencyAssistanceRequest extends RemotingGetBase {

    /**
     * Holds a dialog only between onPreExecute, which creates it, and onPostExecute, which nulls
     * it.
     */
    private ProgressDialog progressDialog = null;
    private ResponseHandler responseHandler;
    private GenericResponse result;
    private Activity activity;
    private final String mURL = "zero_risk/mobile/requestSOS";
    private Location userLocation;

    public interface ResponseHandler
    {
        void response(GenericResponse genericResponse);
    }

    public EmergencyAssistanceRequest(Activity activity, Location userLocation, ResponseHandler responseHandler)
    {
        this.activity  = activity;
        this.userLocation     = userLocation;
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
        progressDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage(activity.getString(R.string.sending_emergency_help));
        progressDialog.setIndeterminate(true);
        // With cancelable off the user cannot close it with the back key, so it stays until the
        // handler has been called.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Runs on the UI thread after {@link #doInBackground}. The
     * specified result is the value returned by {@link #doInBackground}.
     *
     */
    @Override
    protected void onPostExecute(Void aVoid)
    {
        responseHandler.response(result);
        progressDialog.dismiss();
        progressDialog = null;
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
        // Requires a non-null location, since nothing checks it; a latitude of -33.8688 becomes
        // "-33.8688", but a tiny value such as 0.0001 becomes "1.0E-4".
        params.put("latitude", String.valueOf(userLocation.getLatitude()));
        params.put("longitude", String.valueOf(userLocation.getLongitude()));

        return params;
    }

    @Override
    protected void buildResponseFromBody(String responseString)
    {
        try
        {
            // Only null is replaced by the FAILURE status body; a parse failure is printed and
            // leaves result null.
            result = responseString == null ? GenericResponse.build(this, "{\"status\":\"FAILURE\"}") : GenericResponse.build(this, responseString);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public Location getUserLocation()
    {
        return userLocation;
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
}
