/*
 * Sends login credentials, together with the push token and OS type, to the pre-login path and
 * shows a non-cancelable progress dialog until the reply is handled. onPreExecute creates the
 * dialog and buildResponseFromBody stores the parsed reply in result. onPostExecute hands result
 * to the handler before dismissing the dialog. The email is trimmed at construction, so both the
 * request and getEmail use the trimmed form.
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

public class LoginChecker extends RemotingGetBase {

    private Activity activity;
    private String email;
    private String password;
    private String registrationId;
    private String osType;
    private ResponseHandler responseHandler;
    private GenericResponse result;
    private ProgressDialog progressDialog = null;
    private final String mURL = "mob/preLogin";

    public LoginChecker(Activity activity, String email, String password, String registrationId,
                        String osType, ResponseHandler responseHandler) {
        this.activity = activity;
        this.email = email.trim();
        this.password = password;
        this.registrationId = registrationId;
        this.osType = osType;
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
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(Void v) {
        responseHandler.response(result);
        // progressDialog was set in onPreExecute; clearing it after dismissal leaves the finished
        // task holding no reference to the dialog.
        progressDialog.dismiss();
        progressDialog = null;
    }

    @Override
    protected Map<String, String> requestParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", this.email);
        // The password is sent as given, without trimming.
        params.put("password", this.password);
        params.put("osType", this.osType);
        // The push token travels with the login, under the same pushToken key that
        // RegisterPushGoogle uses.
        params.put("pushToken", this.registrationId);
        return params;
    }

    @Override
    protected void buildResponseFromBody(String body) {
        try {
            this.result = StringUtils.isBlank(body) ? GenericResponse.build(this, "FAILURE") : GenericResponse.build(this, body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Context getContext() {
        return activity;
    }

    public String getEmail() {
        return email;
    }

    public interface ResponseHandler {
        void response(GenericResponse response);
    }
}
