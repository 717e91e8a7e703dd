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

    public void setEmbassyName(String embassyName) {
        this.embassyName = embassyName;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
