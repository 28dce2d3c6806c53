/*
 * Acts as the envelope that replies are read into: status and message, token strings, counters, a
 * paging token, and one list per kind of record built from the other response types. Jackson fills
 * only the keys present in a reply, so the fields a call did not return stay null, 0 or an empty
 * list. Unknown keys are skipped, so new server fields do not stop parsing. Getters return the
 * field objects themselves, so changing a returned list changes this response.
 */
package com.app.playdate.ws.ResponseObject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ResponseHandler {
    /**
     * status and message are plain strings that this class does not interpret; deciding whether a
     * call succeeded is up to the caller.
     */
    @JsonProperty("status")
    private String status;

    @JsonProperty("message")
    private String message;

    /**
     * Lists start as empty ArrayLists, so when a key is absent the getter returns an empty list
     * rather than null; a key sent with an explicit JSON null still replaces the list with null.
     */
    @JsonProperty("objuser")
    private ArrayList<User> objuser = new ArrayList<>();

    @JsonProperty("userToken")
    private String userToken;

    @JsonProperty("is_new_user")
    private String is_new_user;

    @JsonProperty("tempToken")
    private String tempToken;

    @JsonProperty("adminConfigs")
    private ArrayList<AdminConfig> adminConfigs = new ArrayList<>();

    /**
     * notificationCounts is kept as a string while counters is an int; neither is converted, and a
     * missing counters key reads as 0.
     */
    @JsonProperty("notificationCounts")
    private String notificationCounts;

    @JsonProperty("counters")
    private int counters;

    /**
     * next_page_token matches the key that NearestPlacesRequest can send, so the string read here
     * can be set unchanged on a later request; it is null when absent.
     */
    @JsonProperty("next_page_token")
    private String next_page_token;

    @JsonProperty("placesArrayList")
    private ArrayList<Places> placesArrayList = new ArrayList<>();

    /**
     * These top-level counts are distinct from the per-place counts inside Places and
     * Favourite_Places.
     */
    @JsonProperty("male_count")
    private int male_count;

    @JsonProperty("female_count")
    private int female_count;

    @JsonProperty("nearBy_members")
    private ArrayList<NearBy_Members> nearBy_members = new ArrayList<>();

    @JsonProperty("favourite_places")
    private ArrayList<Favourite_Places> favourite_places = new ArrayList<>();

    @JsonProperty("userMedia")
    private ArrayList<User_Media> userMedia = new ArrayList<>();

    @JsonProperty("friend_List")
    private ArrayList<Friend_List> friend_List = new ArrayList<>();

    @JsonProperty("request_status")
    private String request_status;

    @JsonProperty("getBlockUsers")
    private List<GetBlockUser> getBlockUsers = new ArrayList<>();

    @JsonProperty("isMessageReceiverDeleted")
    private String isMessageReceiverDeleted;

    @JsonProperty("request_type")
    private String request_type;

    @JsonProperty("message_Media")
    private List<Message_Media> message_Media = new ArrayList<>();

    /**
     * likesList and pokeList share the LikesPokes type, so the entries look alike and the list
     * they came from is the only marker of which kind each is.
     */
    @JsonProperty("likesList")
    private ArrayList<LikesPokes> likesList = new ArrayList<>();

    @JsonProperty("pokeList")
    private ArrayList<LikesPokes> pokeList = new ArrayList<>();

    @JsonProperty("notifications")
    private ArrayList<Notifications> notifications = new ArrayList<>();

    @JsonProperty("blocked_users")
    private ArrayList<Blocked_User> blocked_users = new ArrayList<>();

    @JsonProperty("managedNotification")
    private List<ManagedNotification> managedNotification = new ArrayList<>();

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<User> getObjuser() {
        return objuser;
    }

    public String getUserToken() {
        return userToken;
    }

    public String getIs_new_user() {
        return is_new_user;
    }

    public String getTempToken() {
        return tempToken;
    }

    public ArrayList<AdminConfig> getAdminConfigs() {
        return adminConfigs;
    }

    public String getNotificationCounts() {
        return notificationCounts;
    }

    public int getCounters() {
        return counters;
    }

    public String getNext_page_token() {
        return next_page_token;
    }

    public ArrayList<Places> getPlacesArrayList() {
        return placesArrayList;
    }

    public int getMale_count() {
        return male_count;
    }

    public int getFemale_count() {
        return female_count;
    }

    public ArrayList<NearBy_Members> getNearBy_members() {
        return nearBy_members;
    }

    public ArrayList<Favourite_Places> getFavourite_places() {
        return favourite_places;
    }

    public ArrayList<User_Media> getUserMedia() {
        return userMedia;
    }

    public ArrayList<Friend_List> getFriend_List() {
        return friend_List;
    }

    public String getRequest_status() {
        return request_status;
    }

    public List<GetBlockUser> getGetBlockUsers() {
        return getBlockUsers;
    }

    /**
     * Despite the is prefix, this returns the raw string under isMessageReceiverDeleted, or null
     * when it is absent, not a boolean.
     */
    public String isMessageReceiverDeleted() {
        return isMessageReceiverDeleted;
    }

    public String getRequest_type() {
        return request_type;
    }

    public List<Message_Media> getMessage_Media() {
        return message_Media;
    }

    public ArrayList<LikesPokes> getLikesList() {
        return likesList;
    }

    public ArrayList<LikesPokes> getPokeList() {
        return pokeList;
    }

    public ArrayList<Notifications> getNotifications() {
        return notifications;
    }

    public ArrayList<Blocked_User> getBlocked_users() {
        return blocked_users;
    }

    public List<ManagedNotification> getManagedNotification() {
        return managedNotification;
    }
}
