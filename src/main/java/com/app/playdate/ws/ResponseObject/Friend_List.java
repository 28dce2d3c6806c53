/*
 * Maps one entry of ResponseHandler's friend_List to a numeric id plus user name, first and last
 * name and a profile_picture string, all read-only after parsing. An absent id leaves 0 and absent
 * text keys leave null. It has the same shape as NearBy_Members, minus gender and age.
 */
package com.app.playdate.ws.ResponseObject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Friend_List {
    @JsonProperty("id")
    private int id;

    @JsonProperty("user_name")
    private String user_name;

    @JsonProperty("first_name")
    private String first_name;

    @JsonProperty("last_name")
    private String last_name;

    @JsonProperty("profile_picture")
    private String profile_picture;

    public int getId() {
        return id;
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
}
