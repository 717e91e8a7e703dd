/*
 * Requests startup information for one trimmed email address from the fixed path in mURL.
 * buildResponseFromBody stores the parsed GenericResponse in result, and onPostExecute hands that
 * field to the ResponseHandler. Only a null body is swapped for a FAILURE reply. Any parse error
 * leaves result null.
 */
package au.com.ci.zerorisk.tracker.remoting.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import au.com.ci.zerorisk.tracker.remoting.RemotingGetBase;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class UserInfoRequest extends RemotingGetBase {

	private ProgressDialog progressDialog = null;
	private ResponseHandler responseHandler;
	private GenericResponse result;
	private Activity activity;
	private String email;

	private final String mURL = "mob/getUserStartupInfo";

	public UserInfoRequest(final Activity activity,  String emailAddress,
			ResponseHandler responseHandler) {
		this.activity = activity;
		this.email = emailAddress.trim();
		this.responseHandler = responseHandler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		// A null result means build threw on the body.
		responseHandler.response(result);
	}

	@Override
	protected Map<String, String> requestParams() {
		Map<String, String> params = new HashMap<String, String>();
		// email is never null after the constructor, so String.valueOf here returns the trimmed
		// address unchanged.
		params.put("email", String.valueOf(email));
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
