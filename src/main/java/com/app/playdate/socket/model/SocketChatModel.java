/*
 * Chat message record that Jackson fills from server JSON and Realm stores, with unknown JSON keys
 * ignored. Several setters derive other fields: setMessage passes the text through
 * AES_Helper.decode, setSender_id and setReceiver_id pick the conversation partner into chat_user,
 * and setCreated_date also fills the day-only message_date. media_status, download_status and
 * download_file_path have no JSON mapping and are set by the constructor or by app code.
 */
package com.app.playdate.socket.model;

import com.app.playdate.application.MyApplication;
import com.app.playdate.socket.AES_Helper;
import com.app.playdate.utility.DateConstants;
import com.app.playdate.utility.Global;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SocketChatModel extends RealmObject {
    /**
     * Realm primary key, so saving a message whose unique_id matches a stored one targets that
     * same row rather than adding another.
     */
    @PrimaryKey
    @JsonProperty("unique_id")
    private String unique_id;

    @JsonProperty("id")
    private int id;

    @JsonProperty("message")
    private String message;

    @JsonProperty("status")
    private int status;

    @JsonProperty("media_thumb_image")
    private String media_thumb_image;

    @JsonProperty("sender_id")
    private String sender_id;

    @JsonProperty("receiver_id")
    private String receiver_id;

    @JsonProperty("created_date")
    private String created_date;

    @JsonProperty("modified_date")
    private String modified_date;

    /**
     * Not read from JSON; filled only via setCreated_date and indexed so messages can be grouped
     * or looked up by day.
     */
    @Index
    private String message_date;

    /**
     * Indexed for per-conversation queries; it can come straight from JSON or be derived by the
     * sender and receiver setters.
     */
    @Index
    @JsonProperty("chat_user")
    private String chat_user;

    @JsonProperty("message_type")
    private String message_type;

    @JsonProperty("message_type_id")
    private String message_type_id;

    @JsonProperty("media_name")
    private String media_name;

    @JsonProperty("media_type")
    private String media_type;

    /**
     * These three fields track local media handling and are absent from the JSON mapping.
     */
    private String media_status;
    private String download_status;
    private String download_file_path;


    public String getUnique_id() {
        return unique_id;
    }

    public void setUnique_id(String unique_id) {
        this.unique_id = unique_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Defaults apply to every new instance, so a message built from JSON starts with an empty
     * thumbnail and a pending download.
     */
    public SocketChatModel() {
        media_thumb_image="";
        media_status = "2";
        download_status = Global.DOWNLOAD_PENDING;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        // Stores the result of AES_Helper.decode, so getMessage returns that result rather than
        // the text as received.
        this.message = AES_Helper.decode(message);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMedia_thumb() {
        return media_thumb_image;
    }

    public void setMedia_thumb(String media_thumb) {
        this.media_thumb_image = media_thumb;
    }

    public String getSender_id() {
        return sender_id;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
        // The conversation partner is whichever side is not the logged-in user
        if (!sender_id.equalsIgnoreCase(MyApplication.getLoggedInUserId())) {
            setChat_user(sender_id);
        }
    }

    public String getReceiver_id() {
        return receiver_id;
    }

    public void setReceiver_id(String receiver_id) {
        this.receiver_id = receiver_id;
        // If neither id matches the logged-in user, whichever of the two setters runs last decides
        // chat_user.
        if (!receiver_id.equalsIgnoreCase(MyApplication.getLoggedInUserId())) {
            setChat_user(receiver_id);
        }
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
        // Keeps message_date in step with created_date so the day index is filled whenever the
        // creation time is set.
        setMessage_date(created_date);
    }

    public String getModified_date() {
        return modified_date;
    }

    public void setModified_date(String modified_date) {
        this.modified_date = modified_date;
    }

    public String getMessage_date() {
        return message_date;
    }

    public void setMessage_date(String message_date) {
        // Parses the input as a full timestamp and keeps only the year, month and day, dropping
        // the time, so all messages sent on one day share a single message_date value.
        this.message_date = DateConstants.convertDateBetweenTwoFormat(message_date,
                "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd"
        );
    }

    public String getChat_user() {
        return chat_user;
    }

    public void setChat_user(String chat_user) {
        this.chat_user = chat_user;
    }

    public String getMessage_type() {
        return message_type;
    }

    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }

    public String getMessage_type_id() {
        return message_type_id;
    }

    public void setMessage_type_id(String message_type_id) {
        this.message_type_id = message_type_id;
    }

    public String getMedia_name() {
        return media_name;
    }

    public void setMedia_name(String media_name) {
        this.media_name = media_name;
    }

    public String getMedia_type() {
        return media_type;
    }

    public void setMedia_type(String media_type) {
        this.media_type = media_type;
    }

    public String getMedia_status() {
        return media_status;
    }

    public void setMedia_status(String media_status) {
        this.media_status = media_status;
    }

    public String getDownload_status() {
        return download_status;
    }

    public void setDownload_status(String download_status) {
        this.download_status = download_status;
    }

    public String getDownload_file_path() {
        return download_file_path;
    }

    public void setDownload_file_path(String download_file_path) {
        this.download_file_path = download_file_path;
    }
}
