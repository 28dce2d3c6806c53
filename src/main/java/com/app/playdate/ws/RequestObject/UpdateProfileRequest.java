/*
 * Sends profile edits for one user (first and last name, user name, bio and location) as string
 * JSON keys, beside the access key, secret key and user_id. Because null fields are omitted,
 * setting only bio yields a body with access_key and bio, and the other profile keys are left out
 * rather than sent as null.
 */
package com.app.playdate.ws.RequestObject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UpdateProfileRequest {
    @JsonProperty("access_key")
    private String access_key;

    @JsonProperty("secret_key")
    private String secret_key;

    @JsonProperty("user_id")
    private String user_id;

    @JsonProperty("first_name")
    private String first_name;

    @JsonProperty("last_name")
    private String last_name;

    @JsonProperty("user_name")
    private String user_name;

    @JsonProperty("bio")
    private String bio;

    /**
     * location is one free-text string, unlike the separate latitude/longitude keys used by the
     * other request types.
     */
    @JsonProperty("location")
    private String location;

    public UpdateProfileRequest(String accessKey) {
        this.access_key = accessKey;
    }

    public void setSecret_key(String secret_key) {
        this.secret_key = secret_key;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
