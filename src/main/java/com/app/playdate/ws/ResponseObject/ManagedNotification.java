/*
 * Reads per-type notification settings as six ints, under the same keys that
 * UpdateNotificationRequest sends as strings. ResponseHandler holds these as a list in
 * managedNotification. Each getter returns 0 when its key was missing, which looks the same as an
 * explicit 0 value.
 */
package com.app.playdate.ws.ResponseObject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ManagedNotification {
    @JsonProperty("new_request")
    private int new_request;

    @JsonProperty("new_matches")
    private int new_matches;

    @JsonProperty("new_message")
    private int new_message;

    @JsonProperty("friend_request")
    private int friend_request;

    @JsonProperty("poke")
    private int poke;

    @JsonProperty("like_request")
    private int like_request;

    public int getNew_request() {
        return new_request;
    }

    public int getNew_matches() {
        return new_matches;
    }

    public int getNew_message() {
        return new_message;
    }

    public int getFriend_request() {
        return friend_request;
    }

    public int getPoke() {
        return poke;
    }

    public int getLike_request() {
        return like_request;
    }
}
