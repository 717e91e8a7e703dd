/*
 * Sends an incident report to "zero_risk/mobile/reportIncident": a map location, free-text content
 * and a category. A blocking dialog with the sending_reports text is shown meanwhile. onPreExecute
 * shows the dialog, requestParams flattens the location into latitude and longitude strings, and
 * buildResponseFromBody parses the reply into the result field. onPostExecute hands that field to
 * the handler and then dismisses the dialog. The getters expose the reported values so callers can
 * match a reply to its report.
 */
package au.com.ci.zerorisk.tracker.remoting.reportit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.remoting.RemotingGetBase;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class ReportIncident extends RemotingGetBase {

    private Activity activity;
    private ResponseHandler responseHandler;
    private LatLng location;
    private String category, content;

    private GenericResponse result;

    private final String mURL = "zero_risk/mobile/reportIncident";

    public interface  ResponseHandler{
        void  response(GenericResponse result);
    }

    private ProgressDialog progressDialog = null;

    /**
     * Note the argument order: content comes before category.
     */
    public ReportIncident(Activity activity, LatLng location, String content, String category, ResponseHandler responseHandler){
        super();
        this.activity = activity;
        this.location = location;
        this.content = content;
        this.category = category;
        this.responseHandler = responseHandler;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Non-cancelable and indeterminate, so the report screen stays blocked until onPostExecute
        // dismisses it.
        progressDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage(activity.getString(R.string.sending_reports));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(Void asVoid) {
        // The handler runs while the dialog is still shown; if it throws, the dismiss is skipped.
        responseHandler.response(result);
        progressDialog.dismiss();
        progressDialog = null;
    }

    @Override
    protected Map<String, String> requestParams() {
        HashMap<String,String> result = new HashMap<>();
        // location must be non-null, or this line throws. String.valueOf(double) uses Java's
        // decimal form, so -33.8688 becomes "-33.8688". Magnitudes below 0.001 switch to exponent
        // form, so 0.0001 becomes "1.0E-4".
        result.put("latitude", String.valueOf(location.latitude));
        result.put("longitude", String.valueOf(location.longitude));
        // A null content or category is stored as a null value under its key.
        result.put("content", content);
        result.put("category", category);
        return result;
    }

    @Override
    protected void buildResponseFromBody(String body) {
        try {
            // A null or whitespace-only body becomes a FAILURE status document, so a response
            // object is still built.
            if (StringUtils.isBlank(body)) {
                result = GenericResponse.build(this, "{\"status\":\"FAILURE\"}");
            } else {
                result = GenericResponse.build(this, body);
            }
        } catch (JSONException e) {
            // On a JSONException, result keeps its previous value, null on a fresh instance, and
            // the handler receives that.
            e.printStackTrace();
        }
    }

    /**
     * Returns the location given to the constructor, the one sent as latitude and longitude.
     */
    public LatLng getLocation() {
        return location;
    }

    public String getContent() {
        return content;
    }

    public String getCategory() {
        return category;
    }

    @Override
    protected Context getContext() {
        return activity;
    }

    @Override
    protected String getRemotePath() {
        return mURL;
    }

}
