/*
 * Sends a key, signed data and a signature as query parameters of a GET to
 * mob/android/verifyPurchase, using RemotingGetBase. The reply is parsed into a GenericResponse on
 * the background thread and handed to the caller's ResponseHandler in onPostExecute on the UI
 * thread.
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

public class VerifyPurchasesRequest extends RemotingGetBase
{
	/**
	 * Relative path; RemotingGetBase puts the active server URL in front of it.
	 */
	private final String mURL = "mob/android/verifyPurchase"; 	

    private Activity activity;
    private GenericResponse result;
    /**
     * Required: onPostExecute calls it without a null check.
     */
    private ResponseHandler responseHandler;
    private String key;
    private String signedData;
    private String signature;

    public VerifyPurchasesRequest(Activity activity, String key, String signedData, String signature, ResponseHandler responseHandler) {
        super();

        this.activity = activity;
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
        // result is null if the device was offline, because buildResponseFromBody never ran, or if
        // parsing threw JSONException.
        responseHandler.response(result);
    }

    protected Map<String, String> requestParams()
    {
        // Each value is UTF-8 URL-encoded into the query string, and the order follows HashMap
        // iteration.
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("key", key);
        requestParams.put("signedData", signedData);
        requestParams.put("signature", signature);

        return requestParams;
    }

    protected void buildResponseFromBody(String resultStr)
    {
        try
        {
            // A null, empty or whitespace-only body is replaced by a bare FAILURE status. A
            // timeout body is not blank, so it is parsed as received.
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
            // The exception is only printed, and result stays as it was.
            e.printStackTrace();
        }
    }

    protected String getRemotePath()
    {
        return mURL;
    }

    @Override
    protected Context getContext() {
        // Provides the Context used to create CookieSyncManager before cookies are read.
        return activity;
    }

}
