/*
 * Sends only an email and password to the same pre-login path that LoginChecker uses, with no push
 * token or OS type, and reports the parsed reply to a handler. A progress dialog shown in
 * onPreExecute is dismissed in onPostExecute after the handler runs. Unlike in LoginChecker, this
 * dialog is cancelable and the email is not trimmed.
 */
package au.com.ci.zerorisk.tracker.remoting.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.remoting.RemotingGetBase;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class LoginPublicChecker extends RemotingGetBase {

    private Activity activity;
    private String email;
    private String password;
    private ResponseHandler responseHandler;
    private GenericResponse result;
    private ProgressDialog progressDialog = null;
    private final String mURL = "mob/preLogin";

    public LoginPublicChecker(Activity activity, String email, String password, ResponseHandler responseHandler) {
        this.activity = activity;
        this.email = email;
        this.password = password;
        this.responseHandler = responseHandler;
    }

    @Override
    protected String getRemotePath() {
        return mURL;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage(activity.getString(R.string.loading));
        progressDialog.setIndeterminate(true);
        // Cancelable, so a back press can close the dialog while the request goes on;
        // onPostExecute still calls dismiss on it.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(Void v) {
        responseHandler.response(result);
        progressDialog.dismiss();
        progressDialog = null;
    }

    @Override
    protected Map<String, String> requestParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", this.email);
        params.put("password", this.password);
        return params;
    }

    @Override
    protected void buildResponseFromBody(String body) {
        try {
            // A null, empty or whitespace-only body becomes a FAILURE status document; a
            // JSONException leaves result null, which the handler then receives.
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
     * Returns the email as given, including any surrounding whitespace.
     */
    public String getEmail() {
        return email;
    }

    public interface ResponseHandler {
        void response(GenericResponse response);
    }
}
