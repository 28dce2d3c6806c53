/*
 * Maps one media item attached to a message: id, name, thumbnail, type and a message identifier,
 * all kept as unparsed strings, as found in ResponseHandler's message_Media list.
 */
package com.app.playdate.ws.ResponseObject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Message_Media {
    @JsonProperty("media_id")
    private String media_id;

    @JsonProperty("media_name")
    private String media_name;

    @JsonProperty("message_thumb_image")
    private String message_thumb_image;

    @JsonProperty("media_type")
    private String media_type;

    /**
     * The JSON key must be exactly "message_Unique_Id"; a key with different casing does not match
     * and is silently skipped as unknown.
     */
    @JsonProperty("message_Unique_Id")
    private String message_Unique_Id;

    public String getMedia_id() {
        return media_id;
    }

    public String getMedia_name() {
        return media_name;
    }

    public String getMessage_thumb_image() {
        return message_thumb_image;
    }

    public String getMedia_type() {
        return media_type;
    }

    public String getMessage_Unique_Id() {
        return message_Unique_Id;
    }
}
