/*
 * Maps one entry of ResponseHandler's favourite_places list. The place details (id, name, rating,
 * coordinates, location text, contact number, distance) have getters only. The favourite count,
 * favourite flag, check-in flag and male/female counts also have setters, so code holding the
 * object can adjust them in place after parsing. Unknown keys are ignored, so extra server fields
 * do not break parsing.
 */
package com.app.playdate.ws.ResponseObject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Favourite_Places {
    @JsonProperty("place_id")
    private String place_id;

    @JsonProperty("place_name")
    private String place_name;

    /**
     * The rating, coordinates, distance and counts are primitives, so a key missing from the JSON
     * leaves 0 or 0.0, which cannot be told apart from a real zero.
     */
    @JsonProperty("place_rating")
    private float place_rating;

    @JsonProperty("place_latitude")
    private double place_latitude;

    @JsonProperty("place_longitude")
    private double place_longitude;

    @JsonProperty("location")
    private String location;

    @JsonProperty("contact_number")
    private String contact_number;

    @JsonProperty("distance")
    private double distance;

    @JsonProperty("fav_place_count")
    private int fav_place_count;

    /**
     * is_fav is parsed as an int but is_checkin as a string, and Places reads its favourite flag,
     * is_fav_place, as a string; callers must match each field's type.
     */
    @JsonProperty("is_fav")
    private int is_fav;

    @JsonProperty("is_checkin")
    private String is_checkin;

    @JsonProperty("male_count")
    private int male_count;

    @JsonProperty("female_count")
    private int female_count;

    public String getPlace_id() {
        return place_id;
    }

    public String getPlace_name() {
        return place_name;
    }

    public float getPlace_rating() {
        return place_rating;
    }

    public double getPlace_latitude() {
        return place_latitude;
    }

    public double getPlace_longitude() {
        return place_longitude;
    }

    public String getLocation() {
        return location;
    }

    public String getContact_number() {
        return contact_number;
    }

    public double getDistance() {
        return distance;
    }

    public int getFav_place_count() {
        return fav_place_count;
    }

    public void setFav_place_count(int fav_place_count) {
        this.fav_place_count = fav_place_count;
    }

    public int getIs_fav() {
        return is_fav;
    }

    public void setIs_fav(int is_fav) {
        this.is_fav = is_fav;
    }

    public String getIs_checkin() {
        return is_checkin;
    }

    public void setIs_checkin(String is_checkin) {
        this.is_checkin = is_checkin;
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
}
