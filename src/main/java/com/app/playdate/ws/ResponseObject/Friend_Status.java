/*
 * Maps a relation between two users as by_user_id, to_user_id and a numeric status code. All three
 * are ints, so any missing key reads as 0.
 */
package com.app.playdate.ws.ResponseObject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Friend_Status {
    @JsonProperty("by_user_id")
    private int by_user_id;

    @JsonProperty("to_user_id")
    private int to_user_id;

    @JsonProperty("status")
    private int status;

    public int getBy_user_id() {
        return by_user_id;
    }

    public int getTo_user_id() {
        return to_user_id;
    }

    public int getStatus() {
        return status;
    }
}
