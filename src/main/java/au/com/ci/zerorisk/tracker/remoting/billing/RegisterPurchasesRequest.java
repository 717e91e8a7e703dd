/*
 * Sends a key, an email, signed data and a signature as query parameters of a GET to
 * mob/android/registerSubscription, using RemotingGetBase. The reply is parsed into a
 * GenericResponse on the background thread. onPostExecute then hands that response to the caller's
 * ResponseHandler on the UI thread.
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

public class RegisterPurchasesRequest extends RemotingGetBase
{
	/**
	 * Relative path, appended to the active server URL.
	 */
	private final String mURL = "mob/android/registerSubscription"; 	

    private Activity activity;
    private GenericResponse result;
    /**
     * Called exactly once from onPostExecute, so it must not be null.
     */
    private ResponseHandler responseHandler;
    private String email;
    private String key;
    private String signedData;
    private String signature;

    public RegisterPurchasesRequest(Activity activity, String email, String key, String signedData, String signature, ResponseHandler responseHandler) {
        super();

        this.activity = activity;
        this.email = email;
        this.key = key;
        this.signedData = signedData;
        this.signature = signature;
        this.responseHandler = responseHandler;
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
        // result is null if the device was offline, because no response was built, or if parsing
        // threw JSONException.
        responseHandler.response(result);
    }

    protected Map<String, String> requestParams()
    {
        // The parameters reach the URL in HashMap iteration order, not in the order they were put.
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("key", key);
        requestParams.put("email", email);
        requestParams.put("signedData", signedData);
        requestParams.put("signature", signature);

        return requestParams;
    }

    protected void buildResponseFromBody(String resultStr)
    {
        try
        {
            // A null, empty or whitespace-only body, as left by an I/O error, becomes a plain
            // FAILURE status so the handler still gets a response.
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
            // A parse failure leaves result unchanged, which is null on a fresh request.
            e.printStackTrace();
        }
    }

    protected String getRemotePath()
    {
        return mURL;
    }

    @Override
    protected Context getContext() {
        // Gives RemotingGetBase a Context for CookieSyncManager.
        return activity;
    }

}
