/*
 * One JSON request body shared by many calls: each call sets the access key through the
 * constructor and then only the fields it needs, and NON_NULL keeps every unset field out of the
 * JSON. With no getters, Jackson serializes the annotated private fields directly.
 */
package com.app.playdate.ws.RequestObject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CommonRequest {
    @JsonProperty("access_key")
    private String access_key;

    @JsonProperty("user_id")
    private String user_id;

    @JsonProperty("secret_key")
    private String secret_key;

    @JsonProperty("by_user_id")
    private String by_user_id;

    /**
     * Distinct from to_userid below: an Integer under "to_user_id" versus a String under
     * "to_userid"; setting one leaves the other unsent.
     */
    @JsonProperty("to_user_id")
    private Integer to_user_id;

    @JsonProperty("to_userid")
    private String to_userid;

    @JsonProperty("my_user_id")
    private String my_user_id;

    @JsonProperty("friend_id")
    private String friend_id;

    @JsonProperty("status")
    private String status;

    @JsonProperty("user_name")
    private String user_name;

    @JsonProperty("gender")
    private String gender;

    /**
     * limit and limit1 are separate keys, both sent as strings and each only if set.
     */
    @JsonProperty("limit")
    private String limit;

    @JsonProperty("limit1")
    private String limit1;

    @JsonProperty("search_text")
    private String search_text;

    /**
     * Numeric fields are boxed so an unset one stays null and is omitted, while the int setters
     * always give a value: setSearch_type(0) still sends "search_type":0.
     */
    @JsonProperty("search_type")
    private Integer search_type;

    @JsonProperty("media_id")
    private String media_id;

    @JsonProperty("report_type")
    private String report_type;

    @JsonProperty("reason")
    private String reason;

    @JsonProperty("counts")
    private Integer counts;

    @JsonProperty("purchaseid")
    private String purchaseid;

    @JsonProperty("product_id")
    private String product_id;

    @JsonProperty("duration")
    private String duration;

    /**
     * Purchase fields are strings, so an amount of "9.99" goes out quoted, unlike the numeric
     * subscription and device fields below.
     */
    @JsonProperty("amount")
    private String amount;

    @JsonProperty("purchase_type")
    private String purchase_type;

    @JsonProperty("subscription_status")
    private Integer subscription_status;

    @JsonProperty("subscription_type")
    private Integer subscription_type;

    @JsonProperty("device_type")
    private Integer device_type;

    @JsonProperty("request_type")
    private String request_type;

    /**
     * Example: new CommonRequest(k) followed by setUser_id("7") serializes to access_key and
     * user_id only, and to user_id alone if k is null.
     */
    public CommonRequest(String accessKey) {
        this.access_key = accessKey;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setSecret_key(String secret_key) {
        this.secret_key = secret_key;
    }

    public void setBy_user_id(String by_user_id) {
        this.by_user_id = by_user_id;
    }

    /**
     * The int argument is boxed into the Integer field; once called, the key is always sent.
     */
    public void setTo_user_id(int to_user_id) {
        this.to_user_id = to_user_id;
    }

    public void setTo_userid(String to_userid) {
        this.to_userid = to_userid;
    }

    public void setMy_user_id(String my_user_id) {
        this.my_user_id = my_user_id;
    }

    public void setFriend_id(String friend_id) {
        this.friend_id = friend_id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setLimit1(String limit1) {
        this.limit1 = limit1;
    }

    public void setSearch_text(String search_text) {
        this.search_text = search_text;
    }

    public void setSearch_type(int search_type) {
        this.search_type = search_type;
    }

    public void setMedia_id(String media_id) {
        this.media_id = media_id;
    }

    public void setReport_type(String report_type) {
        this.report_type = report_type;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * counts goes out as a JSON number.
     */
    public void setCounts(int counts) {
        this.counts = counts;
    }

    public void setPurchaseid(String purchaseid) {
        this.purchaseid = purchaseid;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setPurchase_type(String purchase_type) {
        this.purchase_type = purchase_type;
    }

    public void setSubscription_status(int subscription_status) {
        this.subscription_status = subscription_status;
    }

    public void setSubscription_type(int subscription_type) {
        this.subscription_type = subscription_type;
    }

    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }

    public void setRequest_type(String request_type) {
        this.request_type = request_type;
    }
}
