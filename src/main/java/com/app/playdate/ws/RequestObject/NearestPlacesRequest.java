/*
 * Carries the parameters for a nearby-places lookup as string-valued JSON. The constructor fixes
 * the access key and each setter fills one more key. Because of NON_NULL, only the keys the caller
 * set appear in the body, so one class serves requests that use different subsets of fields.
 * Paging uses is_load_more together with next_page_token, the same token key that ResponseHandler
 * reads back.
 */
package com.app.playdate.ws.RequestObject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class NearestPlacesRequest {
    @JsonProperty("access_key")
    private String access_key;

    @JsonProperty("user_id")
    private String user_id;

    @JsonProperty("venue_types")
    private String venue_types;

    /**
     * latitude/longitude and current_latitude/current_longitude are distinct keys; setting one
     * pair does not fill the other, so a caller that needs both must call both pairs of setters.
     */
    @JsonProperty("latitude")
    private String latitude;

    @JsonProperty("longitude")
    private String longitude;

    @JsonProperty("current_latitude")
    private String current_latitude;

    @JsonProperty("current_longitude")
    private String current_longitude;

    @JsonProperty("place_name")
    private String place_name;

    /**
     * Flags are plain strings with no boolean conversion, so the text that is set, for example
     * "1", is written unchanged.
     */
    @JsonProperty("is_testdata")
    private String is_testdata;

    @JsonProperty("is_load_more")
    private String is_load_more;

    /**
     * Left null on a first request, this key is omitted entirely rather than sent as empty.
     */
    @JsonProperty("next_page_token")
    private String next_page_token;

    @JsonProperty("secret_key")
    private String secret_key;

    /**
     * These venue keys mirror the title, google_place_id, rating and coordinates read into Places,
     * but here each one is a string.
     */
    @JsonProperty("google_place_id")
    private String google_place_id;

    @JsonProperty("rating")
    private String rating;

    @JsonProperty("title")
    private String title;

    @JsonProperty("venue_latitude")
    private String venue_latitude;

    @JsonProperty("venue_longitude")
    private String venue_longitude;

    public NearestPlacesRequest(String accessKey) {
        this.access_key = accessKey;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setVenue_types(String venue_types) {
        this.venue_types = venue_types;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setCurrent_latitude(String current_latitude) {
        this.current_latitude = current_latitude;
    }

    public void setCurrent_longitude(String current_longitude) {
        this.current_longitude = current_longitude;
    }

    public void setPlace_name(String place_name) {
        this.place_name = place_name;
    }

    public void setIs_testdata(String is_testdata) {
        this.is_testdata = is_testdata;
    }

    public void setIs_load_more(String is_load_more) {
        this.is_load_more = is_load_more;
    }

    public void setNext_page_token(String next_page_token) {
        this.next_page_token = next_page_token;
    }

    public void setSecret_key(String secret_key) {
        this.secret_key = secret_key;
    }

    public void setGoogle_place_id(String google_place_id) {
        this.google_place_id = google_place_id;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVenue_latitude(String venue_latitude) {
        this.venue_latitude = venue_latitude;
    }

    public void setVenue_longitude(String venue_longitude) {
        this.venue_longitude = venue_longitude;
    }
}
