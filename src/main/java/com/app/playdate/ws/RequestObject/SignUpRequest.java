/*
 * Collects account details (email, password, names, user name, phone, gender, date of birth),
 * device token and type, a Facebook id and a location into one string-valued JSON body. The access
 * key is set in the constructor and everything else through setters. Because null fields are
 * omitted, the same class can send a partial body, for example only facebook_id plus the device
 * fields, without empty keys for the rest.
 */
package com.app.playdate.ws.RequestObject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SignUpRequest {
    @JsonProperty("access_key")
    private String access_key;

    @JsonProperty("secret_key")
    private String secret_key;

    @JsonProperty("email_id")
    private String email_id;

    @JsonProperty("password")
    private String password;

    @JsonProperty("first_name")
    private String first_name;

    @JsonProperty("last_name")
    private String last_name;

    @JsonProperty("user_name")
    private String user_name;

    @JsonProperty("phone_number")
    private String phone_number;

    @JsonProperty("gender")
    private String gender;

    /**
     * dob, gender and both coordinates are strings, so their format is whatever the caller
     * supplies; nothing here validates or converts them.
     */
    @JsonProperty("latitude")
    private String latitude;

    @JsonProperty("longitude")
    private String longitude;

    @JsonProperty("account_setting")
    private String account_setting;

    @JsonProperty("device_token")
    private String device_token;

    @JsonProperty("device_type")
    private String device_type;

    @JsonProperty("facebook_id")
    private String facebook_id;

    /**
     * user_id can be sent in the same body as the sign-up fields; if it is left null, the key is
     * omitted.
     */
    @JsonProperty("user_id")
    private String user_id;

    @JsonProperty("dob")
    private String dob;

    public SignUpRequest(String accessKey) {
        this.access_key = accessKey;
    }

    public void setSecretKey(String secret_key) {
        this.secret_key = secret_key;
    }

    public void setEmail_id(String email_id) {
        this.email_id = email_id;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setFirstName(String first_name) {
        this.first_name = first_name;
    }

    public void setLastName(String last_name) {
        this.last_name = last_name;
    }

    public void setUserName(String user_name) {
        this.user_name = user_name;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setAccount_setting(String account_setting) {
        this.account_setting = account_setting;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setFacebook_id(String facebook_id) {
        this.facebook_id = facebook_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }
}
