/*
 * Fetches a risk assessment from a caller-chosen path with no parameters and shows a progress
 * dialog while the request runs. onPreExecute creates and shows the dialog. onPostExecute gives
 * the parsed GenericResponse to the handler and then dismisses the dialog, so the two hooks share
 * progressDialog and must run in that order.
 */
package au.com.ci.zerorisk.tracker.remoting.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.remoting.RemotingGetBase;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class RiskAssessmentFetcher extends RemotingGetBase {

    private Activity activity;
    private ResponseHandler responseHandler;
    private String url;
    private GenericResponse result;
    private ProgressDialog progressDialog = null;

    public RiskAssessmentFetcher(Activity activity, String mURL, ResponseHandler responseHandler) {
        this.activity = activity;
        // The path is supplied by the caller rather than fixed, and getRemotePath returns it
        // unchanged.
        this.url = mURL;
        this.responseHandler = responseHandler;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage(activity.getString(R.string.loading_risk_assessment));
        progressDialog.setIndeterminate(true);
        // Not cancelable, so a back press cannot close it; it stays until onPostExecute dismisses
        // it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(Void v) {
        responseHandler.response(result);
        // Dismissed only after the handler runs; progressDialog is null unless onPreExecute ran
        // first, so that order is required.
        progressDialog.dismiss();
        progressDialog = null;
    }

    @Override
    protected String getRemotePath() {
        return this.url;
    }

    @Override
    protected Map<String, String> requestParams() {
        return new HashMap<>();
    }

    @Override
    protected void buildResponseFromBody(String body) {
        try {
            this.result = body == null ? GenericResponse.build(this, "{\"status\":\"FAILURE\"}") : GenericResponse.build(this, body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Context getContext() {
        return activity;
    }

    public interface ResponseHandler {
        void response(GenericResponse response);
    }
}
