/*
 * Sends a public user's location, battery level, signal strength and an active-device flag to the
 * server's public location path, then delivers the parsed reply to a handler. It follows the same
 * pattern as ReportLocation but takes an Activity, omits accuracy and adds isDeviceActive.
 * Readings are taken in the constructor, and requestParams only formats the stored fields.
 */
package au.com.ci.zerorisk.tracker.remoting.home;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import au.com.ci.zerorisk.tracker.remoting.RemotingGetBase;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;
import au.com.ci.zerorisk.tracker.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ReportUserLocation extends RemotingGetBase {

    private Activity activity;
    private Location location;
    private ResponseHandler responseHandler;
    private GenericResponse result;
    private final String mUrl = "mob/reportPublicUserLocation";
    float batteryLevel;
    int signalStrength;
    private boolean deviceActive;

    public ReportUserLocation(Activity activity, Location location, Boolean isDeviceActive, ResponseHandler responseHandler) {
        this.activity = activity;
        this.location = location;
        this.responseHandler = responseHandler;
        this.batteryLevel = Utils.getBatteryLevel(activity);
        this.signalStrength = Utils.getSignalStrength(this.activity);
        // Unboxing the Boolean here means a null isDeviceActive throws NullPointerException at
        // construction.
        deviceActive = isDeviceActive;
    }

    @Override
    protected String getRemotePath() {
        return mUrl;
    }

    @Override
    protected void onPostExecute(Void v) {
        responseHandler.response(result);
    }

    @Override
    protected Map<String, String> requestParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("latitude", String.valueOf(location.getLatitude()));
        params.put("longitude", String.valueOf(location.getLongitude()));
        params.put("batteryLevel", String.valueOf(this.batteryLevel));
        params.put("signalStrength", String.valueOf(signalStrength));
        params.put("osType", "Android");
        // Sent as "true" or "false" through String.valueOf.
        params.put("isDeviceActive", String.valueOf(deviceActive));
        return params;
    }

    @Override
    protected void buildResponseFromBody(String body) {
        try {
            // A null body is replaced by a minimal JSON object with status FAILURE, so the handler
            // still receives a response; a JSONException leaves result null.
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
