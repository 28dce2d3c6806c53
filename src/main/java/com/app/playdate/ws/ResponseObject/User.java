/*
 * Jackson-mapped user record in which each private field carries the JSON key it reads and writes.
 * Most fields are read-only after mapping; only the gender preference, the checked-in place and
 * the account setting have setters. Unknown keys in an answer are skipped, and null text fields
 * are left out when the object is written back to JSON.
 */
package com.app.playdate.ws.ResponseObject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Skipping unknown keys lets parsing survive extra fields in a reply. NON_NULL only drops null
 * references, so every int field, which defaults to 0, is always written.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class User {
    /**
     * Read-only fields like this one have no setter, so Jackson fills them directly through the
     * annotated private field.
     */
    @JsonProperty("id")
    private int id;

    @JsonProperty("guid")
    private String guid;

    @JsonProperty("user_name")
    private String user_name;

    @JsonProperty("first_name")
    private String first_name;

    @JsonProperty("last_name")
    private String last_name;

    /**
     * Gender and its preference are plain ints, so a missing key leaves them at 0 and looks the
     * same as a sent 0.
     */
    @JsonProperty("gender")
    private int gender;

    @JsonProperty("gender_preference")
    private int gender_preference;

    @JsonProperty("age_range")
    private String age_range;

    /**
     * Unlike its neighbours this key is camelCase, so the JSON must use exactly checkedInPlace.
     */
    @JsonProperty("checkedInPlace")
    private String checkedInPlace;

    @JsonProperty("place_id")
    private String place_id;

    @JsonProperty("total_male")
    private int total_male;

    @JsonProperty("total_female")
    private int total_female;

    @JsonProperty("total_mutual")
    private int total_mutual;

    @JsonProperty("bio")
    private String bio;

    @JsonProperty("location")
    private String location;

    @JsonProperty("profile_picture")
    private String profile_picture;

    @JsonProperty("hide_current_location")
    private int hide_current_location;

    @JsonProperty("friend_status")
    private int friend_status;

    @JsonProperty("like")
    private int like;

    @JsonProperty("poke")
    private int poke;

    /**
     * Coordinates are kept as text, so whatever the server sends comes back unchanged instead of
     * being parsed to a number. An absent value stays null and is omitted on writing.
     */
    @JsonProperty("latitude")
    private String latitude;

    @JsonProperty("longitude")
    private String longitude;

    @JsonProperty("account_setting")
    private int account_setting;

    public int getId() {
        return id;
    }

    public String getGuid() {
        return guid;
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

    public int getGender() {
        return gender;
    }

    public int getGender_preference() {
        return gender_preference;
    }

    /**
     * One of only three setters, so this value can be changed locally after the record is mapped.
     */
    public void setGender_preference(int gender_preference) {
        this.gender_preference = gender_preference;
    }

    public String getAge_range() {
        return age_range;
    }

    public String getCheckedInPlace() {
        return checkedInPlace;
    }

    public void setCheckedInPlace(String checkedInPlace) {
        this.checkedInPlace = checkedInPlace;
    }

    public String getPlace_id() {
        return place_id;
    }

    public int getTotal_male() {
        return total_male;
    }

    public int getTotal_female() {
        return total_female;
    }

    public int getTotal_mutual() {
        return total_mutual;
    }

    public String getBio() {
        return bio;
    }

    public String getLocation() {
        return location;
    }

    public String getProfile_picture() {
        return profile_picture;
    }

    public int getHide_current_location() {
        return hide_current_location;
    }

    public int getFriend_status() {
        return friend_status;
    }

    public int getLike() {
        return like;
    }

    public int getPoke() {
        return poke;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getAccount_setting() {
        return account_setting;
    }

    public void setAccount_setting(int account_setting) {
        this.account_setting = account_setting;
    }
}
