/*
 * Holds one airport record in plain mutable fields, set through setters and read back for the
 * name, country, coordinates, IATA code and municipality, with no checks on any value.
 */
package au.com.ci.zerorisk.tracker.model;

/**
 * An airport near the user, as the server's getNearbyAirports lists it.
 */
public class Airport {

    private String airportName;
    private String country;
    /**
     * Latitude and longitude are primitives, so an airport whose position was never set reads as
     * 0.0, 0.0 rather than as missing.
     */
    private double latitude;
    private double longitude;
    private String type;
    private String iataCode;
    private String region;
    private String municipality;
    /**
     * Elevation is held as text rather than a number, so whatever form it arrives in is stored
     * unchanged and no unit is implied here.
     */
    private String elevation;
    private String continent;


    public String getAirportName() {
        return airportName;
    }

    public void setAirportName(String airportName) {
        this.airportName = airportName;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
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

    public void setType(String type) {
        this.type = type;
    }

    public String getIataCode() {
        return iataCode;
    }

    public void setIataCode(String iataCode) {
        this.iataCode = iataCode;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getMunicipality() {
        return municipality;
    }

    public void setMunicipality(String municipality) {
        this.municipality = municipality;
    }

    public void setElevation(String elevation) {
        this.elevation = elevation;
    }

    public void setContinent(String continent) {
        this.continent = continent;
    }
}
