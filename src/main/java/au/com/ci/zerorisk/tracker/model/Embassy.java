/*
 * Exposes an embassy's name, first address line, latitude and longitude through getters only; the
 * class itself has no setter or constructor that fills them.
 */
package au.com.ci.zerorisk.tracker.model;

/**
 * An embassy near the user.
 */
public class Embassy {

    private String embassyName;
    private String address1;
    private double latitude;
    private double longitude;

    public String getEmbassyName() {
        return embassyName;
    }

    public String getAddress1() {
        return address1;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
