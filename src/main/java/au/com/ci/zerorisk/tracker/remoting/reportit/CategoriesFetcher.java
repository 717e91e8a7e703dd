/*
 * Loads alert categories from "/zero_risk/mobile/alertCategories" with no parameters while a
 * blocking progress dialog is shown. The reply goes to this class's ResponseHandler. onPreExecute
 * builds and shows the dialog, and onPostExecute first calls the handler, then dismisses and
 * clears the dialog. buildResponseFromBody writes the result field that onPostExecute reads, so
 * these hooks depend on running in that order.
 */
package au.com.ci.zerorisk.tracker.remoting.reportit;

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

public class CategoriesFetcher extends RemotingGetBase {

    private Activity activity;
    private ResponseHandler responseHandler;

    private GenericResponse  result;
    private String  mUrl = "/zero_risk/mobile/alertCategories";

    public interface ResponseHandler{
        public void response(GenericResponse result);
    }

    private ProgressDialog progressDialog = null;

    public CategoriesFetcher(Activity activity, ResponseHandler responseHandler){
        super();
        this.activity = activity;
        this.responseHandler = responseHandler;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Indeterminate and non-cancelable, showing the loading_categories text under the app
        // name. The user cannot close it; only onPostExecute does.
        progressDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage(activity.getString(R.string.loading_categories));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(Void asVoid) {
        // The dialog remains visible while the handler runs. An exception in the handler would
        // skip the dismiss.
        responseHandler.response(result);
        progressDialog.dismiss();
        // Dropped after dismissal so no closed dialog is retained.
        progressDialog = null;
    }
    @Override
    protected Map<String, String> requestParams() {
        // The categories request needs no parameters.
        HashMap<String,String> result = new HashMap<>();

        return result;
    }

    @Override
    protected void buildResponseFromBody(String body) {
        try {
            // StringUtils.isBlank covers null, empty and whitespace-only bodies. Each becomes a
            // FAILURE status document.
            if (StringUtils.isBlank(body)) {
                result = GenericResponse.build(this, "{\"status\":\"FAILURE\"}");
            } else {
                result = GenericResponse.build(this, body);
            }
        } catch (JSONException e) {
            // A parse failure leaves result untouched, so the handler may receive null.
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
