/*
 * Jackson-mapped read-only record of one media entry: two int ids plus text fields for type, name,
 * thumbnail, caption and creation time. Unknown keys are ignored and null text fields are dropped
 * on writing. There are no setters, so Jackson fills the annotated private fields directly, and
 * Serializable lets the record pass through Java serialization.
 */
package com.app.playdate.ws.ResponseObject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class User_Media implements Serializable {
    @JsonProperty("id")
    private int id;

    @JsonProperty("user_id")
    private int user_id;

    @JsonProperty("media_type")
    private String media_type;

    @JsonProperty("media_name")
    private String media_name;

    @JsonProperty("thumbnail_image")
    private String thumbnail_image;

    @JsonProperty("media_caption")
    private String media_caption;

    @JsonProperty("created_date")
    private String created_date;

    public int getId() {
        return id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getMedia_type() {
        return media_type;
    }

    public String getMedia_name() {
        return media_name;
    }

    public String getThumbnail_image() {
        return thumbnail_image;
    }

    public String getMedia_caption() {
        return media_caption;
    }

    public String getCreated_date() {
        return created_date;
    }
}
