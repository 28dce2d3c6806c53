/*
 * One row of the recent-chat list, used both as the Jackson target for socket JSON and as a Realm
 * object stored under its user_id. Only message and last_seen have setters; Jackson fills the
 * other keys straight into the annotated fields, while an incoming message is Base64-decoded on
 * the way in. SocketBaseActivity updates last_seen on availability events.
 */
package com.app.playdate.socket.model;

import com.app.playdate.socket.AES_Helper;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SocketRecentChatListModel extends RealmObject {
    /**
     * Primary key, so copyToRealmOrUpdate replaces the stored row for the same user instead of
     * adding another, and a lookup by user_id finds at most one row.
     */
    @PrimaryKey
    @JsonProperty("user_id")
    private String user_id;

    @JsonProperty("first_name")
    private String first_name;

    @JsonProperty("last_name")
    private String last_name;

    @JsonProperty("user_name")
    private String user_name;

    @JsonProperty("profile_picture")
    private String profile_picture;

    @JsonProperty("message")
    private String message;

    @JsonProperty("message_type")
    private String message_type;

    @JsonProperty("receiver_id")
    private String receiver_id;

    /**
     * Plain ints here and below, so a key missing from the JSON reads as 0.
     */
    @JsonProperty("status")
    private int status;

    @JsonProperty("unread_msg_count")
    private int unread_msg_count;

    @JsonProperty("created_date")
    private String created_date;

    @JsonProperty("user_status")
    private int user_status;

    @JsonProperty("by_user_id")
    private String by_user_id;

    @JsonProperty("last_seen")
    private String last_seen;

    public String getUser_id() {
        return user_id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getProfile_picture() {
        return profile_picture;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Jackson routes the message key through this setter, so the stored text is already decoded;
     * input that is not valid Base64 is kept unchanged.
     */
    public void setMessage(String message) {
        this.message = AES_Helper.decode(message);
    }

    public String getMessage_type() {
        return message_type;
    }

    public String getReceiver_id() {
        return receiver_id;
    }

    public int getStatus() {
        return status;
    }

    public int getUnread_msg_count() {
        return unread_msg_count;
    }

    public String getCreated_date() {
        return created_date;
    }

    public int getUser_status() {
        return user_status;
    }

    public String getBy_user_id() {
        return by_user_id;
    }

    public String getLast_seen() {
        return last_seen;
    }

    /**
     * On a managed object this must run inside a Realm write transaction, as SocketBaseActivity
     * does.
     */
    public void setLast_seen(String last_seen) {
        this.last_seen = last_seen;
    }
}
