/*
 * Wraps one raw server reply with the object that asked for it and two flags read from the reply's
 * JSON "status" field. When Utils.isHtml accepts the body, the JSON parse is skipped and the reply
 * counts as a success.
 */
package au.com.ci.zerorisk.tracker.remoting.response;

import au.com.ci.zerorisk.tracker.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class GenericResponse {
	private Object request;
	private String response;

	private boolean success;
	private boolean error;

	/**
	 * Private, so build is the only way to get an instance and both flags are always set from the
	 * body.
	 */
	private GenericResponse() {
	}

	public static GenericResponse build(final Object request, final String response) throws JSONException {
		GenericResponse resp = new GenericResponse();
		resp.setRequest(request);

		if (!Utils.isHtml(response)) {
			// A body that is neither accepted by Utils.isHtml nor valid JSON makes this
			// constructor throw JSONException out of build.
			final JSONObject jsonObject = new JSONObject(response);
			// optString gives "" when "status" is missing, so both flags stay false. "Success"
			// sets success because case is ignored, while "PENDING" sets neither flag.
			final String status = jsonObject.optString("status");

			resp.success = status.equalsIgnoreCase("SUCCESS");
			resp.error = status.equalsIgnoreCase("FAILURE");
		} else {
			resp.success = true;
			resp.error = false;
		}
		resp.setResponse(response);
		return resp;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isError() {
		return error;
	}

	public Object getRequest() {
		return request;
	}

	public void setRequest(Object request) {
		this.request = request;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

}
