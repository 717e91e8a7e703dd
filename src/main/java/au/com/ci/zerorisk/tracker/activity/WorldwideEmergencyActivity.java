/*
 * Fills a list with one entry per country once the emergency-number request answers. Each element
 * of the answer's "data" array gives a country name and, for each service key present, its number.
 * The adapter receives the numbers as a map, so a country may lack a service.
 */
package au.com.ci.zerorisk.tracker.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.adapter.WorldwideEmergencyAdapter;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;
import au.com.ci.zerorisk.tracker.remoting.sos.WorldwideEmergencyFetcher;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The emergency numbers of every country, with a dial button for each service.
 */
public class WorldwideEmergencyActivity extends Activity {

    /**
     * These strings are both the JSON keys read and the map keys handed to the adapter.
     */
    private static final String[] SERVICES = {"Ambulance", "Police", "Fire"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ((TextView) findViewById(R.id.general_title)).setText(getIntent().getStringExtra("title"));
        final WorldwideEmergencyAdapter adapter = new WorldwideEmergencyAdapter(this);
        ((ListView) findViewById(R.id.general_list)).setAdapter(adapter);

        new WorldwideEmergencyFetcher(this, new WorldwideEmergencyFetcher.ResponseHandler() {
            @Override
            public void response(GenericResponse result) {
                // A failed or missing answer leaves the list empty, with no message.
                if (result == null || !result.isSuccess()) {
                    return;
                }
                try {
                    JSONArray countries = new JSONObject(result.getResponse()).getJSONArray("data");
                    for (int i = 0; i < countries.length(); i++) {
                        JSONObject country = countries.getJSONObject(i);
                        Map<String, String> numbers = new HashMap<String, String>();
                        for (String service : SERVICES) {
                            if (country.has(service)) {
                                // getString turns a numeric JSON value into text, so numbers sent
                                // as JSON numbers still arrive as strings.
                                numbers.put(service, country.getString(service));
                            }
                        }
                        // Countries are added one at a time, in array order.
                        adapter.addLocation(country.getString("country"), numbers);
                    }
                } catch (Exception e) {
                    // A malformed element, such as one without "country", stops the loop;
                    // countries added before it stay in the list.
                    e.printStackTrace();
                }
            }
        }).execute();
    }
}
