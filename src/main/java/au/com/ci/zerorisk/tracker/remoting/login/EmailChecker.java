/*
 * Asks the server, through the company-user check path, about a single email address and passes
 * the parsed reply to a handler. Unlike the other login checks it shows no dialog: onPreExecute
 * only defers to the base class. requestParams sends the email as given, and buildResponseFromBody
 * builds result for onPostExecute to deliver.
 */
package au.com.ci.zerorisk.tracker.remoting.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import au.com.ci.zerorisk.tracker.remoting.RemotingGetBase;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class EmailChecker extends RemotingGetBase {

    private Activity activity;
    private String email;

    private ResponseHandler responseHandler;
    private GenericResponse result;
    private ProgressDialog progressDialog = null;
    private final String mURL = "mob/isCompanyUser";

    public EmailChecker(Activity activity, String email, ResponseHandler responseHandler) {
        this.activity = activity;
        this.email = email;
        this.responseHandler = responseHandler;
    }

    @Override
    protected String getRemotePath() {
        return mURL;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void v) {
        responseHandler.response(result);
    }

    @Override
    protected Map<String, String> requestParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        return params;
    }

    @Override
    protected void buildResponseFromBody(String body) {
        try {
            // StringUtils.isBlank treats null, empty and whitespace-only bodies alike, so any of
            // them becomes a FAILURE status document instead of being parsed.
            this.result = StringUtils.isBlank(body) ? GenericResponse.build(this, "{\"status\":\"FAILURE\"}") : GenericResponse.build(this, body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Context getContext() {
        return activity;
    }

    /**
     * Returns the address exactly as passed to the constructor, untrimmed.
     */
    public String getEmail() {
        return email;
    }

    public interface ResponseHandler {
        void response(GenericResponse response);
    }
}
