/*
 * Sends a device's push token and OS type to the server's set-push-token path and passes the
 * parsed reply to a caller-supplied handler. getRemotePath and requestParams describe the request.
 * buildResponseFromBody turns the reply text into a GenericResponse kept in result, and
 * onPostExecute passes that field on. The constructor only stores its arguments, so every value
 * sent is fixed when the object is built.
 */
package au.com.ci.zerorisk.tracker.remoting.home;

import android.content.Context;

import au.com.ci.zerorisk.tracker.remoting.RemotingGetBase;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class RegisterPushGoogle extends RemotingGetBase {

    private Context context;
    private String registrationId;
    private String osType;

    private ResponseHandler responseHandler;
    private GenericResponse result;
    private final String mURL = "zero_risk/mobile/setPushToken";

    public RegisterPushGoogle(Context context, String registrationId, String osType, ResponseHandler responseHandler) {
        this.context = context;
        this.registrationId = registrationId;
        this.osType = osType;
        this.responseHandler = responseHandler;
    }

    @Override
    protected String getRemotePath() {
        return mURL;
    }

    @Override
    protected Map<String, String> requestParams() {
        // The token is sent under the key pushToken, taken from registrationId; a HashMap accepts
        // a null value, so a null token is put in as is.
        HashMap<String, String> params = new HashMap<>();
        params.put("osType", this.osType);
        params.put("pushToken", this.registrationId);
        return params;
    }

    @Override
    protected void onPostExecute(Void v) {
        // result is still null if buildResponseFromBody never set it or its parse threw, and the
        // handler then receives null.
        responseHandler.response(result);
    }

    @Override
    protected void buildResponseFromBody(String body) {
        try {
            this.result = body == null ? GenericResponse.build(this, "{\"status\":\"FAILURE\"}") : GenericResponse.build(this, body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getRegistrationId() {
        return registrationId;
    }

    @Override
    protected Context getContext() {
        return context;
    }

    public interface ResponseHandler {
        void response(GenericResponse response);
    }
}
