/*
 * Maps one entry of ResponseHandler's blocked_users list to a numeric user id, a user name and a
 * profile_picture string, all read-only after parsing.
 */
package com.app.playdate.ws.ResponseObject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Blocked_User {
    /**
     * A missing to_user_id key leaves this int at 0.
     */
    @JsonProperty("to_user_id")
    private int to_user_id;

    @JsonProperty("user_name")
    private String user_name;

    @JsonProperty("profile_picture")
    private String profile_picture;

    public int getTo_user_id() {
        return to_user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getProfile_picture() {
        return profile_picture;
    }
}
