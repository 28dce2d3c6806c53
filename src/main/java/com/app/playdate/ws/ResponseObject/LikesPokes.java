/*
 * Maps one like or poke entry. ResponseHandler uses this same class for both likesList and
 * pokeList, so every entry carries by_user_id, a numeric status, a user name and a profile
 * picture, whichever list it came from.
 */
package com.app.playdate.ws.ResponseObject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LikesPokes {
    @JsonProperty("by_user_id")
    private int by_user_id;

    @JsonProperty("status")
    private int status;

    @JsonProperty("user_name")
    private String user_name;

    @JsonProperty("profile_picture")
    private String profile_picture;

    public int getBy_user_id() {
        return by_user_id;
    }

    public int getStatus() {
        return status;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getProfile_picture() {
        return profile_picture;
    }
}
