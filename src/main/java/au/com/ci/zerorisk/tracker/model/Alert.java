/*
 * Carries one alert's text, category, rating, location and radius, and flattens all of these
 * fields into an Android Parcel and rebuilds them from one, so an Alert can travel between
 * components in an Intent or Bundle.
 */
package au.com.ci.zerorisk.tracker.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A risk alert near the user. Parcelable so the alert list can hand it to AlertDetailActivity.
 */
public class Alert implements Parcelable {

    private int id;
    private String content;
    private String category;
    private String rating;
    private boolean fromCommunity;
    private String country;
    private String address;
    private double latitude;
    private double longitude;
    /**
     * Radius is stored exactly as received; no unit or range is checked in this class.
     */
    private double radius;
    private String riskAssessmentUrl;
    private String lastUpdateDate;
    private String createDate;

    public Alert() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a Parcel has no field names, so
     * adding, removing or reordering a field on one side without the other shifts every later read
     * onto the wrong value.
     */
    protected Alert(Parcel in) {
        id = in.readInt();
        content = in.readString();
        category = in.readString();
        rating = in.readString();
        // The flag travels as an int because it is written as 1 or 0; any non-zero value reads
        // back as true.
        fromCommunity = in.readInt() != 0;
        country = in.readString();
        address = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        radius = in.readDouble();
        riskAssessmentUrl = in.readString();
        lastUpdateDate = in.readString();
        createDate = in.readString();
    }

    /**
     * Strings may be null here, since Parcel.writeString records null and readString returns it,
     * so an alert with no address or URL round-trips unchanged.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(content);
        dest.writeString(category);
        dest.writeString(rating);
        dest.writeInt(fromCommunity ? 1 : 0);
        dest.writeString(country);
        dest.writeString(address);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(radius);
        dest.writeString(riskAssessmentUrl);
        dest.writeString(lastUpdateDate);
        dest.writeString(createDate);
    }

    @Override
    public int describeContents() {
        // Zero tells Android the parcel holds no file descriptors or other special objects.
        return 0;
    }

    /**
     * Android finds this field by its exact name CREATOR when unparceling; newArray only sizes an
     * empty array for the framework to fill.
     */
    public static final Creator<Alert> CREATOR = new Creator<Alert>() {
        @Override
        public Alert createFromParcel(Parcel in) {
            return new Alert(in);
        }

        @Override
        public Alert[] newArray(int size) {
            return new Alert[size];
        }
    };

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setFromCommunity(boolean fromCommunity) {
        this.fromCommunity = fromCommunity;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setRiskAssessmentUrl(String riskAssessmentUrl) {
        this.riskAssessmentUrl = riskAssessmentUrl;
    }

    public String getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(String lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
