/*
 * Builds the JSON body for a request that ties one user to one place, with every value carried as
 * a string. The access key is fixed at construction and each other key is filled by its own
 * setter. Null fields are left out on serialization, so a caller sends only the keys it has set.
 * Jackson reads the private annotated fields directly, so the class needs no getters to produce
 * its output.
 */
package com.app.playdate.ws.RequestObject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown keys are skipped if this type is ever read from JSON, and NON_NULL drops any field still
 * null when written; with a non-null access key plus only user_id and place_id set, the body has
 * exactly those three keys.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FavAndCheckedInRequest {
    @JsonProperty("access_key")
    private String access_key;

    @JsonProperty("user_id")
    private String user_id;

    @JsonProperty("place_id")
    private String place_id;

    @JsonProperty("place_name")
    private String place_name;

    @JsonProperty("place_type")
    private String place_type;

    @JsonProperty("place_rating")
    private String place_rating;

    @JsonProperty("place_location")
    private String place_location;

    /**
     * Coordinates are strings, so whatever text the caller passes, such as "12.97", is written out
     * as a quoted JSON string exactly as given, with no number formatting here.
     */
    @JsonProperty("place_latitude")
    private String place_latitude;

    @JsonProperty("place_longitude")
    private String place_longitude;

    @JsonProperty("place_number")
    private String place_number;

    @JsonProperty("status")
    private String status;

    @JsonProperty("secret_key")
    private String secret_key;

    public FavAndCheckedInRequest(String accessKey) {
        this.access_key = accessKey;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setPlace_id(String place_id) {
        this.place_id = place_id;
    }

    public void setPlace_name(String place_name) {
        this.place_name = place_name;
    }

    public void setPlace_type(String place_type) {
        this.place_type = place_type;
    }

    public void setPlace_rating(String place_rating) {
        this.place_rating = place_rating;
    }

    public void setPlace_location(String place_location) {
        this.place_location = place_location;
    }

    public void setPlace_latitude(String place_latitude) {
        this.place_latitude = place_latitude;
    }

    public void setPlace_longitude(String place_longitude) {
        this.place_longitude = place_longitude;
    }

    public void setPlace_number(String place_number) {
        this.place_number = place_number;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSecret_key(String secret_key) {
        this.secret_key = secret_key;
    }
}
