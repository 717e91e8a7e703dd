package au.com.ci.zerorisk.tracker.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The emergency contacts the server lists for a location, one Datum per country.
 */
public class SOSContacts implements Serializable {

    private List<Datum> data = new ArrayList<Datum>();

    public List<Datum> getData() {
        return data;
    }

    public void setData(List<Datum> data) {
        this.data = data;
    }
}
