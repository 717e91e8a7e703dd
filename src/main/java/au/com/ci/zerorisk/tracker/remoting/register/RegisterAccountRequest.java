/*
 * Registers a public user by sending email, password, first name and last name to
 * "mob/registerPublicUser", then passes the parsed reply to a handler. No dialog is shown. The
 * constructor captures all four values, and requestParams turns them into request parameters.
 * buildResponseFromBody parses the body into the result field, and onPostExecute delivers that
 * field. The parse must happen before onPostExecute for the handler to see a non-null result.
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

public class RegisterAccountRequest extends RemotingGetBase {

    private Activity activity;
    private ResponseHandler responseHandler;
    /**
     * Held unchanged from construction and read only by requestParams and getEmail.
     */
    private String email, password, firstName, lastName;

    private GenericResponse result;

    private final String mURL = "mob/registerPublicUser";
    public interface  ResponseHandler{
        void  response(GenericResponse result);
    }

    private ProgressDialog progressDialog = null;

    public RegisterAccountRequest(Activity activity, String email, String password, String firstName, String lastName, ResponseHandler responseHandler){
        super();
        this.activity = activity;
        this.email = email;
        this.password = password;
        this.firstName = firstName;
        this.lastName = lastName;
        this.responseHandler = responseHandler;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void asVoid) {
        // The handler must be non-null; it receives the result field as last set.
        responseHandler.response(result);
    }

    @Override
    protected Map<String, String> requestParams() {
        // Four keys are always present. Any null argument is stored as a null value, which HashMap
        // allows.
        HashMap<String,String> result = new HashMap<>();
        result.put("email",email);
        result.put("password",password);
        result.put("firstName", firstName);
        result.put("lastName", lastName);
        return result;
    }

    @Override
    protected void buildResponseFromBody(String body) {
        try {
            // A null or whitespace-only body is replaced with a FAILURE status document before
            // parsing.
            if (StringUtils.isBlank(body)) {
                result = GenericResponse.build(this, "{\"status\":\"FAILURE\"}");
            } else {
                result = GenericResponse.build(this, body);
            }
        } catch (JSONException e) {
            // If the body is not valid JSON, result stays unchanged, null on a fresh instance.
            e.printStackTrace();
        }
    }

    @Override
    protected Context getContext() {
        return activity;
    }

    /**
     * Exposes the registered address so callers can tie the reply to the account.
     */
    public String getEmail() {
        return email;
    }

    @Override
    protected String getRemotePath() {
        return mURL;
    }

}
