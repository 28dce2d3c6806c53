/*
 * Jackson target for socket response payloads: a paging flag plus lists of chat messages or
 * recent-chat rows, filled from whichever keys the event carries; unknown keys are skipped.
 */
package com.app.playdate.socket.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SocketResponseHandler {
    /**
     * Boxed, so it stays null when the key is absent; InputValidator.validateBooelan turns that
     * null into false.
     */
    @JsonProperty("isMoreDataExist")
    private Boolean isMoreDataExist;

    /**
     * Lists start empty, so a key absent from the payload leaves an empty list rather than null;
     * SocketBaseActivity stores chatMsg directly.
     */
    @JsonProperty("arrayPreviousMessages")
    private ArrayList<SocketChatModel> arrayPreviousMessages = new ArrayList<>();

    @JsonProperty("arrayNewMessages")
    private ArrayList<SocketChatModel> arrayNewMessages = new ArrayList<>();

    @JsonProperty("chatMsg")
    private ArrayList<SocketChatModel> chatMsg = new ArrayList<>();

    @JsonProperty("arrayRecentChatList")
    private ArrayList<SocketRecentChatListModel> arrayRecentChatList = new ArrayList<>();

    public Boolean getIsMoreDataExist() {
        return isMoreDataExist;
    }

    public ArrayList<SocketChatModel> getArrayPreviousMessages() {
        return arrayPreviousMessages;
    }

    public ArrayList<SocketChatModel> getArrayNewMessages() {
        return arrayNewMessages;
    }

    public ArrayList<SocketChatModel> getChatMsg() {
        return chatMsg;
    }

    public ArrayList<SocketRecentChatListModel> getArrayRecentChatList() {
        return arrayRecentChatList;
    }
}
