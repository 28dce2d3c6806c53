/*
 * Serializes a favourite-places query for a user, all as strings: the access key comes from the
 * constructor, and the user id, position, two limit values and secret key come through setters.
 * Fields left unset stay null and are omitted from the written JSON.
 */
package com.app.playdate.ws.RequestObject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FavoritePlacesRequest {
    @JsonProperty("access_key")
    private String access_key;

    @JsonProperty("user_id")
    private String user_id;

    @JsonProperty("latitude")
    private String latitude;

    @JsonProperty("longitude")
    private String longitude;

    /**
     * limit and limit1 are sent as two separate string keys; this class does no parsing or range
     * checking, so "10" and "abc" pass through alike.
     */
    @JsonProperty("limit")
    private String limit;

    @JsonProperty("limit1")
    private String limit1;

    @JsonProperty("secret_key")
    private String secret_key;

    public FavoritePlacesRequest(String accessKey) {
        this.access_key = accessKey;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setLimit1(String limit1) {
        this.limit1 = limit1;
    }

    public void setSecret_key(String secret_key) {
        this.secret_key = secret_key;
    }
}
