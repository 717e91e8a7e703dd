/*
 * Tells the server at "mob/notificationTapped" which notification was tapped, sending its ID as
 * the only parameter, and passes the parsed reply to a handler. buildResponseFromBody fills the
 * result field and onPostExecute hands that field to the handler. The response must therefore be
 * built before post-execution, or the handler sees null. No progress dialog is shown while the
 * request runs.
 */
package au.com.ci.zerorisk.tracker.remoting.notification;

import android.app.Activity;
import android.content.Context;

import au.com.ci.zerorisk.tracker.remoting.RemotingGetBase;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class CheckNotification extends RemotingGetBase {

    private Activity activity;
    private String notificationID;
    private ResponseHandler responseHandler;

    private GenericResponse result;
    private String  mUrl = "mob/notificationTapped";

    public interface ResponseHandler{
        public void response(GenericResponse result);
    }

    public CheckNotification(Activity activity, String notificationID, ResponseHandler responseHandler){
        super();
        this.activity = activity;
        this.notificationID = notificationID;
        this.responseHandler = responseHandler;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void asVoid) {
        // The handler must be non-null; it is called with the shared result field.
        responseHandler.response(result);
    }
    @Override
    protected Map<String, String> requestParams() {
        HashMap<String,String> result = new HashMap<>();
        // The ID is stored as given. A null ID still creates the "notificationID" key, because
        // HashMap accepts null values.
        result.put("notificationID",notificationID);
        return result;
    }

    @Override
    protected void buildResponseFromBody(String body) {
        try {
            // Null, empty or whitespace-only bodies become a FAILURE status document, so a missing
            // body still yields a response.
            if (StringUtils.isBlank(body)) {
                result = GenericResponse.build(this, "{\"status\":\"FAILURE\"}");
            } else {
                result = GenericResponse.build(this, body);
            }
        } catch (JSONException e) {
            // If parsing fails, result is left unchanged (null if never set) and is passed on as
            // such.
            e.printStackTrace();
        }
    }

    @Override
    protected String getRemotePath() {
        return mUrl;
    }

    @Override
    protected Context getContext() {
        return activity;
    }


}
