/*
 * Maps one place from ResponseHandler's placesArrayList. The descriptive fields (title,
 * google_place_id, rating, coordinates, distance, location and phone) have getters only. The
 * male/female counts, favourite count and the favourite and check-in flags also have setters, so
 * they can be changed on the parsed object. Unlike Favourite_Places, the favourite flag here is
 * the string is_fav_place.
 */
package com.app.playdate.ws.ResponseObject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Places {
    @JsonProperty("title")
    private String title;

    @JsonProperty("google_place_id")
    private String google_place_id;

    /**
     * rating is a float, and the coordinates and distance are doubles; a missing key leaves 0 or
     * 0.0, which a caller cannot tell from a real zero rating or distance.
     */
    @JsonProperty("rating")
    private float rating;

    @JsonProperty("latitude")
    private double latitude;

    @JsonProperty("longitude")
    private double longitude;

    @JsonProperty("distance")
    private double distance;

    @JsonProperty("location")
    private String location;

    @JsonProperty("phone")
    private String phone;

    /**
     * These per-place counts are separate from the top-level male_count and female_count that
     * ResponseHandler also reads.
     */
    @JsonProperty("male_count")
    private int male_count;

    @JsonProperty("female_count")
    private int female_count;

    @JsonProperty("fav_place_count")
    private int fav_place_count;

    @JsonProperty("is_fav_place")
    private String is_fav_place;

    @JsonProperty("is_checkin")
    private String is_checkin;

    public String getTitle() {
        return title;
    }

    public String getGoogle_place_id() {
        return google_place_id;
    }

    public float getRating() {
        return rating;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getDistance() {
        return distance;
    }

    public String getLocation() {
        return location;
    }

    public String getPhone() {
        return phone;
    }

    public int getMale_count() {
        return male_count;
    }

    public void setMale_count(int male_count) {
        this.male_count = male_count;
    }

    public int getFemale_count() {
        return female_count;
    }

    public void setFemale_count(int female_count) {
        this.female_count = female_count;
    }

    public int getFav_place_count() {
        return fav_place_count;
    }

    public void setFav_place_count(int fav_place_count) {
        this.fav_place_count = fav_place_count;
    }

    public String getIs_fav_place() {
        return is_fav_place;
    }

    public void setIs_fav_place(String is_fav_place) {
        this.is_fav_place = is_fav_place;
    }

    public String getIs_checkin() {
        return is_checkin;
    }

    public void setIs_checkin(String is_checkin) {
        this.is_checkin = is_checkin;
    }
}
