/*
 * Maps one entry of ResponseHandler's notifications list: a user id and names, a profile picture,
 * a modified_date string, a numeric notification type and a message text.
 */
package com.app.playdate.ws.ResponseObject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Notifications {
    @JsonProperty("user_id")
    private int user_id;

    @JsonProperty("user_name")
    private String user_name;

    @JsonProperty("first_name")
    private String first_name;

    @JsonProperty("last_name")
    private String last_name;

    @JsonProperty("profile_picture")
    private String profile_picture;

    /**
     * modified_date stays a raw string with no date parsing here, so any sorting or formatting by
     * time is left to the caller.
     */
    @JsonProperty("modified_date")
    private String modified_date;

    /**
     * notification_type is an int code; a missing key reads as 0.
     */
    @JsonProperty("notification_type")
    private int notification_type;

    @JsonProperty("notification_message")
    private String notification_message;

    public int getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getProfile_picture() {
        return profile_picture;
    }

    public String getModified_date() {
        return modified_date;
    }

    public int getNotification_type() {
        return notification_type;
    }

    public String getNotification_message() {
        return notification_message;
    }
}
