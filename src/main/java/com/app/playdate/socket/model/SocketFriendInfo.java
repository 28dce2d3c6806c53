/*
 * User profile record that Jackson fills from server JSON, Realm stores keyed by user_id, and
 * Android passes between components as a Parcelable. First and last names go through
 * AES_Helper.decodeFromString in their setters, while every other field is stored exactly as
 * given. writeToParcel and the Parcel constructor must handle the same fields in the same
 * sequence, which differs from the declaration order: gender comes before location, and age,
 * ethnicity and occupation come before height. Reading from a Parcel assigns fields directly, so
 * names already stored in decoded form are not decoded a second time.
 */
package com.app.playdate.socket.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.app.playdate.socket.AES_Helper;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SocketFriendInfo extends RealmObject implements Parcelable {

    /**
     * Realm primary key as an int; saving a profile with an existing user_id targets the stored
     * row for that user.
     */
    @PrimaryKey
    @JsonProperty("user_id")
    private int user_id;

    @JsonProperty("first_name")
    private String first_name;

    @JsonProperty("last_name")
    private String last_name;

    @JsonProperty("full_name")
    private String full_name;

    @JsonProperty("location")
    private String location;

    @JsonProperty("latitude")
    private String latitude;

    @JsonProperty("longitude")
    private String longitude;

    @JsonProperty("gender")
    private String gender;

    @JsonProperty("height")
    private String height;

    @JsonProperty("bio")
    private String bio;

    @JsonProperty("interest")
    private String interest;

    @JsonProperty("profile_picture")
    private String profile_picture;

    @JsonProperty("age")
    private String age;

    @JsonProperty("ethnicity")
    private String ethnicity;

    @JsonProperty("occupation")
    private String occupation;

    @JsonProperty("photos")
    private String photos;

    @JsonProperty("lastseen_date")
    private String lastseen_date;

    /**
     * Kept as a String, as are all the other fields apart from user_id, so callers compare text
     * values rather than booleans or numbers.
     */
    @JsonProperty("isOnline")
    private String isOnline;

    @JsonProperty("user_current_status")
    private String user_current_status;


    /**
     * Realm and Jackson both need this public no-argument constructor to create instances.
     */
    public SocketFriendInfo() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side only shifts every later value into the wrong field.
     */
    protected SocketFriendInfo(Parcel in) {
        user_id = in.readInt();
        first_name = in.readString();
        last_name = in.readString();
        full_name = in.readString();
        gender = in.readString();
        location = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        age = in.readString();
        ethnicity = in.readString();
        occupation = in.readString();
        height = in.readString();
        bio = in.readString();
        interest = in.readString();
        profile_picture = in.readString();
        photos = in.readString();
        lastseen_date = in.readString();
        isOnline = in.readString();
        user_current_status = in.readString();
    }

    /**
     * Android looks up this static CREATOR by name to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<SocketFriendInfo> CREATOR = new Creator<SocketFriendInfo>() {
        @Override
        public SocketFriendInfo createFromParcel(Parcel in) {
            return new SocketFriendInfo(in);
        }

        @Override
        public SocketFriendInfo[] newArray(int size) {
            return new SocketFriendInfo[size];
        }
    };

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        // Stores the output of AES_Helper.decodeFromString; the same applies to last_name, but not
        // to full_name, which keeps the value it was given.
        this.first_name = AES_Helper.decodeFromString(first_name);
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = AES_Helper.decodeFromString(last_name);
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        // No decoding here, so full_name can differ in form from the first and last names built
        // through their setters.
        this.full_name = full_name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public String getProfile_picture() {
        return profile_picture;
    }

    public void setProfile_picture(String profile_picture) {
        this.profile_picture = profile_picture;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getEthnicity() {
        return ethnicity;
    }

    public void setEthnicity(String ethnicity) {
        this.ethnicity = ethnicity;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getPhotos() {
        return photos;
    }

    public void setPhotos(String photos) {
        this.photos = photos;
    }

    public String getLastseen_date() {
        return lastseen_date;
    }

    public void setLastseen_date(String lastseen_date) {
        this.lastseen_date = lastseen_date;
    }

    public String getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(String isOnline) {
        this.isOnline = isOnline;
    }

    public String getUser_current_status() {
        return user_current_status;
    }

    public void setUser_current_status(String user_current_status) {
        this.user_current_status = user_current_status;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The int key comes first and is followed by eighteen strings; each written value must
        // match the read at the same position in the Parcel constructor.
        parcel.writeInt(user_id);
        parcel.writeString(first_name);
        parcel.writeString(last_name);
        parcel.writeString(full_name);
        parcel.writeString(gender);
        parcel.writeString(location);
        parcel.writeString(latitude);
        parcel.writeString(longitude);
        parcel.writeString(age);
        parcel.writeString(ethnicity);
        parcel.writeString(occupation);
        parcel.writeString(height);
        parcel.writeString(bio);
        parcel.writeString(interest);
        parcel.writeString(profile_picture);
        parcel.writeString(photos);
        parcel.writeString(lastseen_date);
        parcel.writeString(isOnline);
        parcel.writeString(user_current_status);

    }
}
