package au.com.ci.zerorisk.tracker.utils.map;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a Places details answer into three maps with "lat" and "lng": the place's location, then
 * the north-east and the south-west corners of its viewport.
 */
public class PlaceDetailsJSONParser {

    public List<HashMap<String, String>> parse(JSONObject jObject) throws JSONException {
        JSONObject geometry = jObject.getJSONObject("result").getJSONObject("geometry");
        JSONObject viewport = geometry.getJSONObject("viewport");
        List<HashMap<String, String>> points = new ArrayList<HashMap<String, String>>();
        points.add(point(geometry.getJSONObject("location")));
        points.add(point(viewport.getJSONObject("northeast")));
        points.add(point(viewport.getJSONObject("southwest")));
        return points;
    }

    private HashMap<String, String> point(JSONObject latLng) throws JSONException {
        HashMap<String, String> point = new HashMap<String, String>();
        point.put("lat", String.valueOf(latLng.getDouble("lat")));
        point.put("lng", String.valueOf(latLng.getDouble("lng")));
        return point;
    }
}
