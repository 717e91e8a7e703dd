/*
 * Requests emergency contacts near a location, sending its latitude and longitude as "lat" and
 * "lng". The location is fixed once, in the constructor, and exposed through getLocation. The body
 * is parsed into a GenericResponse held in result, which onPostExecute passes to the
 * ResponseHandler. A blank body becomes a FAILURE response. A parse error leaves result null.
 */
package au.com.ci.zerorisk.tracker.remoting.sos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;

import au.com.ci.zerorisk.tracker.activity.MainActivity;
import au.com.ci.zerorisk.tracker.remoting.RemotingGetBase;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;
import au.com.ci.zerorisk.tracker.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class SOSContactsFetcher extends RemotingGetBase {

	private ProgressDialog progressDialog = null;
	private ResponseHandler responseHandler;
	private GenericResponse result;
	private Activity activity;
	private Location location;

	private final String mURL = "zero_risk/mobile/getEmergencyContactsByLatLng";

	public SOSContactsFetcher(final Activity activity, Location location, ResponseHandler responseHandler) {
		this.activity = activity;
		// MainActivity.mUserLocation is read only here, so later changes to it do not affect this
		// request. requestParams calls methods on location, so the fallback must be non-null
		// whenever Utils.isLocationNull rejects the argument.
		this.location = Utils.isLocationNull(location) ? MainActivity.mUserLocation : location;
		this.responseHandler = responseHandler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		// result is null here if the body could not be parsed, so handlers must check it.
		responseHandler.response(result);
	}

	@Override
	protected Map<String, String> requestParams() {
		Map<String, String> params = new HashMap<String, String>();
		// String.valueOf(double) prints the plain decimal form, for example -33.8688 becomes
		// "-33.8688". Magnitudes below 0.001 come out in exponent form, for example 0.0001 becomes
		// "1.0E-4".
		params.put("lat", String.valueOf(location.getLatitude()));
		params.put("lng", String.valueOf(location.getLongitude()));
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

	/**
	 * Returns the location actually sent, which may be MainActivity.mUserLocation instead of the
	 * constructor argument.
	 */
	public Location getLocation() {
		return location;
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
