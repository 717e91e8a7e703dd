/*
 * Requests training content from a remote path chosen by the caller, sends no parameters, and
 * passes the parsed reply to a ResponseHandler. getRemotePath and getContext hand the url and the
 * activity to RemotingGetBase. buildResponseFromBody stores a GenericResponse in result, and
 * onPostExecute gives that field to the handler. The handler receives null when the parse threw or
 * the body was never handed to buildResponseFromBody.
 */
package au.com.ci.zerorisk.tracker.remoting.training;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import au.com.ci.zerorisk.tracker.remoting.RemotingGetBase;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class TrainingDetailsFetcher extends RemotingGetBase {

	private ProgressDialog progressDialog = null;
	private ResponseHandler responseHandler;
	private GenericResponse result;
	private Activity activity;
	private String url;

	public TrainingDetailsFetcher(final Activity activity, final String url, ResponseHandler responseHandler) {
		this.activity = activity;
		this.url = url;
		this.responseHandler = responseHandler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog takes activity as its context, so the activity passed in must be non-null
		// before this runs.
		progressDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_DARK);
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		// A parse error shows up here only as a null result, not as an error response.
		responseHandler.response(result);
	}

	@Override
	protected Map<String, String> requestParams() {
		Map<String, String> params = new HashMap<String, String>();
		// No parameters: the url alone picks the content.
		return params;
	}

	/**
	 * A blank body (null, empty or whitespace) is swapped for a "FAILURE" status reply; a
	 * JSONException is only printed and leaves result unset.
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
	protected String getRemotePath() {
		// Returned exactly as passed to the constructor.
		return this.url;
	}

	@Override
	protected Context getContext() {
		return activity;
	}

	public interface ResponseHandler {
		void response(GenericResponse result);
	}

}
