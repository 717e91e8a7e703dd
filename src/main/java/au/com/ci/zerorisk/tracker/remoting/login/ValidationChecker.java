/*
 * Asks the server whether this device is active, sending no parameters, and passes the parsed
 * reply to a handler. The showDialog flag decides in onPreExecute whether a progress dialog
 * appears, so onPostExecute checks progressDialog for null before dismissing it. When the reply is
 * an error, buildResponseFromBody sleeps for two seconds before it returns.
 */
package au.com.ci.zerorisk.tracker.remoting.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.remoting.RemotingGetBase;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class ValidationChecker extends RemotingGetBase {

    private Activity activity;
    private ResponseHandler responseHandler;
    private GenericResponse result;
    private ProgressDialog progressDialog = null;
    private final String mURL = "zero_risk/mobile/isDeviceActive?";
    private boolean showDialog;

    public ValidationChecker(boolean _showDialog, Activity activity, ResponseHandler responseHandler) {
        this.showDialog = _showDialog;
        this.activity = activity;
        this.responseHandler = responseHandler;
    }

    @Override
    protected String getRemotePath() {
        return mURL;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(showDialog) {
            this.progressDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_DARK);
            progressDialog.setMessage(activity.getString(R.string.loading));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            Window window = progressDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();

            // Gravity.BOTTOM pins the dialog to the bottom of the screen, and clearing
            // FLAG_DIM_BEHIND with a bit mask keeps the content behind it undimmed.
            wlp.gravity = Gravity.BOTTOM;
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wlp);
            progressDialog.show();
        }
    }

    @Override
    protected void onPostExecute(Void v) {
        responseHandler.response(result);
        // Null when showDialog was false, so dismissing without this check would throw.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected Map<String, String> requestParams() {
        return new HashMap<>();
    }

    @Override
    protected void buildResponseFromBody(String body) {
        try {
            this.result = StringUtils.isBlank(body) ? GenericResponse.build(this, "{\"status\":\"FAILURE\"}") : GenericResponse.build(this, body);
            if (result.isError()) {
                // Blocks the calling thread for 2000 ms on an error result; an interrupt ends the
                // wait early and is only printed. If the parse threw, isError is never reached.
                Thread.sleep(2000);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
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
