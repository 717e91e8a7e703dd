/*
 * Turns a Places autocomplete JSON answer into a list of maps, one per entry of its predictions
 * array, in the same order. Each map holds that prediction's description and reference strings. An
 * empty array gives an empty list, and a missing key throws JSONException instead of leaving a
 * gap.
 */
package au.com.ci.zerorisk.tracker.utils.map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a Places autocomplete answer: one map per prediction, with its "description" and
 * "reference".
 */
public class PlaceJSONParser {

    public List<HashMap<String, String>> parse(JSONObject jObject) throws JSONException {
        JSONArray predictions = jObject.getJSONArray("predictions");
        List<HashMap<String, String>> places = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < predictions.length(); i++) {
            JSONObject prediction = predictions.getJSONObject(i);
            HashMap<String, String> place = new HashMap<String, String>();
            place.put("description", prediction.getString("description"));
            place.put("reference", prediction.getString("reference"));
            places.add(place);
        }
        return places;
    }
}
