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

/**
 * Uses the same check-in path and the same progress message as CheckInRequest.
 */
public class CheckAccountRequest extends RemotingGetBase {

    private ProgressDialog progressDialog = null;
    private ResponseHandler responseHandler;
    private GenericResponse result;
    private Activity activity;
    private final String mURL = "zero_risk/mobile/requestCheckIn";
    private Location userLocation;
    private String email;

    public CheckAccountRequest(Activity activity, String email, ResponseHandler responseHandler)
    {
        this.activity  = activity;
        this.email = email;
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
        // The dialog is created here, on the UI thread, because it needs the activity window.
        progressDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage(activity.getString(R.string.sending_check_in));
        progressDialog.setIndeterminate(true);
        // The dialog is not cancelable, so it blocks the screen until onPostExecute removes it.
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
        // The handler runs before the dialog is dismissed, so the dialog is still showing while
        // the handler reacts. The result may be null if parsing threw.
        responseHandler.response(result);
        progressDialog.dismiss();
        // Clearing the field drops this task's hold on the dialog, which holds the activity.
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
        params.put("email", email);
        // Coordinates are sent as Java decimal strings. For example, -33.8688 becomes "-33.8688".
        // No caller gives a location, so they are sent only once one is set.
        if (userLocation != null) {
            params.put("latitude", String.valueOf(userLocation.getLatitude()));
            params.put("longitude", String.valueOf(userLocation.getLongitude()));
        }

        return params;
    }

    @Override
    protected void buildResponseFromBody(String responseString)
    {
        try
        {
            // Only a null body becomes "FAILURE". An empty or blank body goes to build unchanged.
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

    public interface ResponseHandler
    {
        void response(GenericResponse genericResponse);
    }
}
