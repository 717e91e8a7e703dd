/*
 * Models a contact type with its items, and through Jackson's any-getter and any-setter keeps
 * every JSON property it has no field for, writing them back out as top-level properties on
 * serialization.
 */
package au.com.ci.zerorisk.tracker.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A kind of emergency contact ("Police", "Embassy", ...) and its items. Properties it does not
 * name are kept as additional properties.
 */
public class Type implements Serializable {

    private String type;
    private List<Item> items = new ArrayList<Item>();
    /**
     * Unnamed JSON properties land here by name; a repeated name keeps only the last value, and
     * the values must be serializable too for Java serialization of a Type to succeed.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        additionalProperties.put(name, value);
    }
}
