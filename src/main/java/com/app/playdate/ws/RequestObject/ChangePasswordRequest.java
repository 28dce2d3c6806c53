/*
 * JSON body for a password change: the access key comes from the constructor, the rest from
 * setters. NON_NULL drops unset fields from the output, and with no getters Jackson serializes the
 * annotated private fields.
 */
package com.app.playdate.ws.RequestObject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ChangePasswordRequest {
    /**
     * The only field set at construction; a null key is left out like any other null field.
     */
    @JsonProperty("access_key")
    private String access_key;

    @JsonProperty("secret_key")
    private String secret_key;

    @JsonProperty("user_id")
    private String user_id;

    @JsonProperty("new_password")
    private String new_password;

    @JsonProperty("old_password")
    private String old_password;

    public ChangePasswordRequest(String accessKey) {
        this.access_key = accessKey;
    }

    public void setSecret_key(String secret_key) {
        this.secret_key = secret_key;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setNew_password(String new_password) {
        this.new_password = new_password;
    }

    public void setOld_password(String old_password) {
        this.old_password = old_password;
    }
}
