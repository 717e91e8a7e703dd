/*
 * Sends an email address and a "live" value to the fixed path in mURL while a blocking progress
 * dialog is on screen. onPreExecute builds and shows the dialog. onPostExecute first hands result
 * to the ResponseHandler, then dismisses the dialog and clears the field, so onPreExecute must
 * have run before onPostExecute. buildResponseFromBody fills result from the body, and a parse
 * error leaves it null.
 */
package au.com.ci.zerorisk.tracker.remoting.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.remoting.RemotingGetBase;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class SetUserStatusRequest extends RemotingGetBase {

	private ProgressDialog progressDialog = null;
	private ResponseHandler responseHandler;
	private GenericResponse result;
	private Activity activity;
	private String email;
	private String live;

	private final String mURL = "mob/setUserState";

	public SetUserStatusRequest(final Activity activity,  String emailAddress,
			String live, ResponseHandler responseHandler) {
		this.activity = activity;
		this.email = emailAddress.trim();
		this.live = live;
		this.responseHandler = responseHandler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(activity,
				ProgressDialog.THEME_HOLO_DARK);
		progressDialog.setTitle(R.string.app_name);
		progressDialog.setMessage("Updating Account Status");
		progressDialog.setIndeterminate(true);
		// Not cancelable, so the user cannot close the dialog until onPostExecute dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.show();

	}

	@Override
	protected void onPostExecute(Void aVoid) {
		// The handler runs before dismiss, so an exception thrown by the handler leaves the dialog
		// on screen.
		responseHandler.response(result);
		progressDialog.dismiss();
		progressDialog = null;
	}

	@Override
	protected Map<String, String> requestParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("email", String.valueOf(email));
		// String.valueOf turns a null live into the text "null" rather than leaving the map value
		// null.
		params.put("live", String.valueOf(live));
		return params;
	}

	/**
	 * Only a null body is swapped for a "FAILURE" status reply; an empty or whitespace body goes
	 * to build as-is. A JSONException is only printed and leaves result unset.
	 */
	@Override
	protected void buildResponseFromBody(String body) {
		try {
			result = body == null ? GenericResponse.build(this, "{\"status\":\"FAILURE\"}")
					: GenericResponse.build(this, body);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Context getContext() {
		return activity;
	}

	@Override
	protected String getRemotePath() {
		return mURL;
	}

	public interface ResponseHandler {
		void response(GenericResponse result);
	}

}
