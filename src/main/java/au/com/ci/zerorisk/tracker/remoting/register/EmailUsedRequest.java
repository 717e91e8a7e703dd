/*
 * Asks "mob/emailExists" about one email address and delivers the parsed reply to a
 * caller-supplied handler. No dialog is shown. The address is sent as the "email" parameter.
 * buildResponseFromBody stores the GenericResponse in the result field, which onPostExecute then
 * hands to the handler, so parsing must come first. getEmail lets callers read back which address
 * was checked.
 */
package au.com.ci.zerorisk.tracker.remoting.register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import au.com.ci.zerorisk.tracker.remoting.RemotingGetBase;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class EmailUsedRequest extends RemotingGetBase {

    private Activity activity;
    private ResponseHandler responseHandler;
    private String email;

    private GenericResponse result;

    private final String mURL = "mob/emailExists";

    public interface  ResponseHandler{
        void  response(GenericResponse result);
    }

    private ProgressDialog progressDialog = null;

    public EmailUsedRequest(Activity activity, String email, ResponseHandler responseHandler){
        super();
        this.activity = activity;
        this.email = email;
        this.responseHandler = responseHandler;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void asVoid) {
        // Calls the handler with the shared result; the handler must be non-null.
        responseHandler.response(result);
    }

    @Override
    protected Map<String, String> requestParams() {
        HashMap<String,String> result = new HashMap<>();
        // A null email is kept as a null value under the "email" key.
        result.put("email",email);
        return result;
    }

    @Override
    protected void buildResponseFromBody(String body) {
        try {
            // Null, empty or whitespace-only bodies become a FAILURE status document, so the
            // handler gets a response object even with no body.
            if (StringUtils.isBlank(body)) {
                result = GenericResponse.build(this, "{\"status\":\"FAILURE\"}");
            } else {
                result = GenericResponse.build(this, body);
            }
        } catch (JSONException e) {
            // On a JSONException, result keeps its previous value, null on a fresh instance.
            e.printStackTrace();
        }
    }

    @Override
    protected Context getContext() {
        return activity;
    }

    /**
     * Returns the address given to the constructor, for matching a reply to its request.
     */
    public String getEmail() {
        return email;
    }

    @Override
    protected String getRemotePath() {
        return mURL;
    }

}
