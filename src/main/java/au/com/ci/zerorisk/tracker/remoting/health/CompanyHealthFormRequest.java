package au.com.ci.zerorisk.tracker.remoting.health;

import android.app.Activity;
import android.content.Context;

import au.com.ci.zerorisk.tracker.remoting.RemotingGetBase;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

/**
 * Sends the given email to the health request login path and passes the parsed reply to the
 * caller's handler. No dialog is shown.
 */
public class CompanyHealthFormRequest extends RemotingGetBase {

    private ResponseHandler responseHandler;
    private GenericResponse result;
    private Activity activity;
    private final String mURL = "mob/healthRequestLogin";
    private String email;

    public CompanyHealthFormRequest(Activity activity, String email, ResponseHandler responseHandler)
    {
        this.activity  = activity;
        this.email     = email;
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
        // Runs on the UI thread. If building the response threw a JSONException, result is still
        // null, so the handler must accept null.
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
        // The email is sent exactly as given to the constructor.
        params.put("email", email);
        return params;
    }

    @Override
    protected void buildResponseFromBody(String responseString)
    {
        try
        {
            // A null, empty or whitespace-only body is built as the literal "FAILURE", so blank
            // replies and explicit failures reach the handler the same way.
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
