/*
 * Pairs a country name with its contact types, serializable together with the Type and Item
 * objects it holds.
 */
package au.com.ci.zerorisk.tracker.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One country's emergency contacts, grouped by type.
 */
public class Datum implements Serializable {

    private String country;
    /**
     * Starts empty, so a new Datum yields no types rather than null.
     */
    private List<Type> types = new ArrayList<Type>();

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public List<Type> getTypes() {
        return types;
    }

    public void setTypes(List<Type> types) {
        this.types = types;
    }
}
