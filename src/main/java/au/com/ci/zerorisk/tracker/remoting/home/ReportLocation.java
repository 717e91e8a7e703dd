/*
 * Reports one location fix, with the device's battery level and signal strength, to the server's
 * report-location path, then passes the parsed reply to a handler. Battery and signal are read
 * once in the constructor, so the request carries readings from construction time, not from when
 * it is sent. requestParams converts every value to text. buildResponseFromBody turns the reply
 * into a GenericResponse, using a FAILURE status document when the body is null, and onPostExecute
 * hands that on.
 */
package au.com.ci.zerorisk.tracker.remoting.home;

import android.content.Context;
import android.location.Location;

import au.com.ci.zerorisk.tracker.remoting.RemotingGetBase;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;
import au.com.ci.zerorisk.tracker.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ReportLocation extends RemotingGetBase {

    private Context context;
    private Location location;
    private ResponseHandler responseHandler;
    private GenericResponse result;
    private final String mUrl = "zero_risk/mobile/reportLocation";
    float batteryLevel;
    int signalStrength;

    public ReportLocation(Context context, Location location, ResponseHandler responseHandler) {
        this.context = context;
        this.location = location;
        this.responseHandler = responseHandler;
        this.batteryLevel = Utils.getBatteryLevel(context);
        this.signalStrength = Utils.getSignalStrength(this.context);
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
        // location must be non-null by the time the parameters are built; each number goes through
        // String.valueOf, so a latitude of -33.8 is sent as "-33.8".
        params.put("latitude", String.valueOf(location.getLatitude()));
        params.put("longitude", String.valueOf(location.getLongitude()));
        // getAccuracy is a float in metres, sent as its decimal text.
        params.put("accuracyInMeter", String.valueOf(location.getAccuracy()));
        params.put("batteryLevel", String.valueOf(this.batteryLevel));
        params.put("signalStrength", String.valueOf(signalStrength));
        params.put("osType", "Android");
        return params;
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
        return context;
    }

    public interface ResponseHandler {
        void response(GenericResponse response);
    }
}
