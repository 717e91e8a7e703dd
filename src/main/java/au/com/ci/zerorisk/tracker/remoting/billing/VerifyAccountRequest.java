/*
 * Sends one email address as the only query parameter of a GET to mob/verifySubscription, using
 * RemotingGetBase. The reply becomes a GenericResponse on the background thread, and onPostExecute
 * passes it to the caller's ResponseHandler on the UI thread.
 */
package au.com.ci.zerorisk.tracker.remoting.billing;

import android.app.Activity;
import android.content.Context;

import au.com.ci.zerorisk.tracker.remoting.RemotingGetBase;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class VerifyAccountRequest extends RemotingGetBase
{
	private final String mURL = "mob/verifySubscription"; 	

    private Activity activity;
    private GenericResponse result;
    /**
     * Must not be null, because onPostExecute calls it without checking.
     */
    private ResponseHandler responseHandler;
    private String email;

    public VerifyAccountRequest(Activity activity, String email, ResponseHandler responseHandler) {
        super();

        this.activity = activity;
        this.email = email;
        this.responseHandler = responseHandler;
    }

    public String getEmail() {
        return email;
    }

    public interface ResponseHandler
    {
        public void response(GenericResponse result);
    }

    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    protected void onPostExecute(Void params)
    {
        // Runs on the UI thread after doInBackground. result is still null if the device was
        // offline or if the reply could not be parsed.
        responseHandler.response(result);
    }

    protected Map<String, String> requestParams()
    {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        // generateDynamicURL URL-encodes the email, so "a+b@c" is sent as a%2Bb%40c.
        requestParams.put("email", email);

        return requestParams;
    }

    protected void buildResponseFromBody(String resultStr)
    {
        try
        {
            // A body that is blank after a connection error is turned into a FAILURE status, so
            // the handler receives a response object rather than nothing.
            if (StringUtils.isBlank(resultStr))
            {
                result = GenericResponse.build(this, "{\"status\":\"FAILURE\"}");
            }
            else
            {
                result = GenericResponse.build(this, resultStr);
            }

        }
        catch (JSONException e)
        {
            // When parsing fails, result keeps its previous value.
            e.printStackTrace();
        }
    }

    protected String getRemotePath()
    {
        return mURL;
    }

    @Override
    protected Context getContext() {
        // Supplies the Context that RemotingGetBase uses to set up CookieSyncManager.
        return activity;
    }

}
