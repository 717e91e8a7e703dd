/*
 * Requests user data for one email address from the fixed path in mURL, sending it as "email".
 * buildResponseFromBody writes the parsed GenericResponse to result, and onPostExecute passes that
 * field to the ResponseHandler. A blank body becomes a FAILURE reply. A parse error leaves result
 * null.
 */
package au.com.ci.zerorisk.tracker.remoting.user;

import android.app.Activity;
import android.content.Context;

import au.com.ci.zerorisk.tracker.remoting.RemotingGetBase;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class UserDetailsFetcher extends RemotingGetBase {

	private ResponseHandler responseHandler;
	private GenericResponse result;
	private Activity activity;
	private String email;

	private final String mURL = "mob/getUserData";

	public UserDetailsFetcher(final Activity activity,  String email, ResponseHandler responseHandler) {
		this.activity = activity;
		// Stored untrimmed, unlike UserInfoRequest, so spaces around the address reach the
		// request.
		this.email = email;
		this.responseHandler = responseHandler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		// Handlers must accept null, since result is unset when build threw.
		responseHandler.response(result);
	}

	@Override
	protected Map<String, String> requestParams() {
		Map<String, String> params = new HashMap<String, String>();
		// A null email is stored as a null map value, not the text "null".
		params.put("email", email);
		return params;
	}

	/**
	 * A blank body is swapped for a "FAILURE" status reply; a JSONException is only printed and
	 * leaves result unset.
	 */
	@Override
	protected void buildResponseFromBody(String body) {
		try {
			result = StringUtils.isBlank(body) ? GenericResponse.build(this, "{\"status\":\"FAILURE\"}")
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
