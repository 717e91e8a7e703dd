/*
 * Sends the user's latitude and longitude to the check-in path as a remote GET, with a blocking
 * progress dialog while it runs. The constructor stores the activity, location and handler;
 * requestParams turns the location into two string parameters, buildResponseFromBody turns the
 * reply body into the GenericResponse held in result, and onPostExecute passes that result to the
 * handler and then closes the dialog.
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

public class CheckInRequest extends RemotingGetBase {

    /**
     * Set in onPreExecute and cleared in onPostExecute, so it holds a dialog only between those
     * two calls.
     */
    private ProgressDialog progressDialog = null;
    private ResponseHandler responseHandler;
    private GenericResponse result;
    private Activity activity;
    private final String mURL = "zero_risk/mobile/requestCheckIn";
    private Location userLocation;

    public interface ResponseHandler
    {
        void response(GenericResponse genericResponse);
    }

    public CheckInRequest(Activity activity, Location userLocation, ResponseHandler responseHandler)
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
        progressDialog.setMessage(activity.getString(R.string.sending_check_in));
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the back key cannot close it; only onPostExecute does.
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
        // The location is read without a check, so it must be non-null; String.valueOf gives Java
        // double text, so 0.0001 is sent as "1.0E-4".
        params.put("latitude", String.valueOf(userLocation.getLatitude()));
        params.put("longitude", String.valueOf(userLocation.getLongitude()));

        return params;
    }

    @Override
    protected void buildResponseFromBody(String responseString)
    {
        try
        {
            // A null body becomes a FAILURE status response, while an empty string goes to build
            // unchanged; if build throws, result stays null and the handler receives null.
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
