package au.com.ci.zerorisk.tracker.model;

import java.io.Serializable;

/**
 * One emergency contact: a name, its content (a number or a text) and, for places, where it is.
 * The distance from the user is worked out on the device.
 */
public class Item implements Serializable {

    private String name;
    private String content;
    private Double latitude;
    private Double longitude;
    private double distance;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
}
