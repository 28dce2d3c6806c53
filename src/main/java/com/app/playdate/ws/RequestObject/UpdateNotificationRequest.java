/*
 * Sends per-type notification settings for a user under six keys: new_request, poke, like_request,
 * new_message, new_matches and friend_request. Each is set by its own setter as a string. The same
 * six keys come back as ints in ManagedNotification. Only keys that were set are written, so a
 * caller can send one changed setting alone, alongside the access key and user id.
 */
package com.app.playdate.ws.RequestObject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UpdateNotificationRequest {
    @JsonProperty("access_key")
    private String access_key;

    @JsonProperty("user_id")
    private String user_id;

    /**
     * Values are strings here, for example "1", while ManagedNotification reads the same keys as
     * ints; this class does not convert between the two.
     */
    @JsonProperty("new_request")
    private String new_request;

    @JsonProperty("poke")
    private String poke;

    @JsonProperty("like_request")
    private String like_request;

    @JsonProperty("new_message")
    private String new_message;

    @JsonProperty("new_matches")
    private String new_matches;

    @JsonProperty("friend_request")
    private String friend_request;

    @JsonProperty("secret_key")
    private String secret_key;

    public UpdateNotificationRequest(String accessKey) {
        this.access_key = accessKey;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setNew_request(String new_request) {
        this.new_request = new_request;
    }

    public void setPoke(String poke) {
        this.poke = poke;
    }

    public void setLike_request(String like_request) {
        this.like_request = like_request;
    }

    public void setNew_message(String new_message) {
        this.new_message = new_message;
    }

    public void setNew_matches(String new_matches) {
        this.new_matches = new_matches;
    }

    public void setFriend_request(String friend_request) {
        this.friend_request = friend_request;
    }

    public void setSecret_key(String secret_key) {
        this.secret_key = secret_key;
    }
}
