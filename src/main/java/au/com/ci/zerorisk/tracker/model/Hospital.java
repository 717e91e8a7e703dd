/*
 * Holds one hospital record in plain mutable fields; every field is settable, but only the name
 * and coordinates can be read back through getters.
 */
package au.com.ci.zerorisk.tracker.model;

/**
 * A hospital near the user, as the server's getNearbyHospitals lists it.
 */
public class Hospital {

    private String hospitalName;
    private String address1;
    private String address2;
    private String postalCode;
    private String city;
    private String state;
    private String country;
    /**
     * Phone and fax numbers are strings, so leading zeros, spaces and plus signs survive as given;
     * any of them may stay null when not set.
     */
    private String tel1;
    private String tel2;
    private String fax1;
    private String fax2;
    /**
     * Primitive coordinates default to 0.0, 0.0, so a hospital whose position was never set cannot
     * be told apart from one at that point.
     */
    private double latitude;
    private double longitude;


    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setTel1(String tel1) {
        this.tel1 = tel1;
    }

    public void setTel2(String tel2) {
        this.tel2 = tel2;
    }

    public void setFax1(String fax1) {
        this.fax1 = fax1;
    }

    public void setFax2(String fax2) {
        this.fax2 = fax2;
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
