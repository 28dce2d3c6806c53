/*
 * Reads one value, the "globalPassword" key, from each object in ResponseHandler's adminConfigs
 * list; the getter returns null when the key was absent.
 */
package com.app.playdate.ws.ResponseObject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AdminConfig {
    @JsonProperty("globalPassword")
    private String globalPassword;

    public String getGlobalPassword() {
        return globalPassword;
    }
}
