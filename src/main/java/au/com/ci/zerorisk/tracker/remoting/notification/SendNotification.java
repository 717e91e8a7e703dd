/*
 * Requests "/zero_risk/mobile/alertCategories" with no parameters while a blocking progress dialog
 * is on screen, then reports the parsed reply to a callback typed as
 * CategoriesFetcher.ResponseHandler. onPreExecute creates and shows the dialog, and onPostExecute
 * calls the handler and then dismisses it. The dialog field is only set in onPreExecute, so that
 * hook must run before onPostExecute. The body is parsed into the result field, which
 * onPostExecute passes on.
 */
package au.com.ci.zerorisk.tracker.remoting.notification;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.remoting.RemotingGetBase;
import au.com.ci.zerorisk.tracker.remoting.reportit.CategoriesFetcher;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class SendNotification extends RemotingGetBase {

    private Activity activity;
    private CategoriesFetcher.ResponseHandler responseHandler;

    private GenericResponse  result;
    private String  mUrl = "/zero_risk/mobile/alertCategories";

    public interface ResponseHandler{
        public void response(GenericResponse result);
    }

    private ProgressDialog progressDialog = null;

    public SendNotification(Activity activity, CategoriesFetcher.ResponseHandler responseHandler){
        super();
        this.activity = activity;
        this.responseHandler = responseHandler;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Indeterminate and non-cancelable, so the user cannot close it. It stays up until
        // onPostExecute dismisses it, showing the loading_categories text under the app name.
        progressDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage(activity.getString(R.string.loading_categories));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(Void asVoid) {
        // The handler runs before the dismiss, so the dialog still covers the screen while it
        // works. If the handler throws, the dismiss is not reached.
        responseHandler.response(result);
        progressDialog.dismiss();
        // Cleared after dismissal so the instance holds no reference to the closed dialog.
        progressDialog = null;
    }
    @Override
    protected Map<String, String> requestParams() {
        // No parameters are sent, so the map is empty.
        HashMap<String,String> result = new HashMap<>();

        return result;
    }

    @Override
    protected void buildResponseFromBody(String body) {
        try {
            // Blank or null bodies are swapped for a FAILURE status document before building.
            if (StringUtils.isBlank(body)) {
                result = GenericResponse.build(this, "{\"status\":\"FAILURE\"}");
            } else {
                result = GenericResponse.build(this, body);
            }
        } catch (JSONException e) {
            // A parse error leaves result as it was, null unless set earlier, and the handler gets
            // that value.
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
