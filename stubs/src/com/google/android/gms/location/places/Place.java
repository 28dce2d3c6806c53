// Stand-in for a Places place, filled from the server stand-in's places service.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

public class Place {
    private final String id, name, address, phoneNumber;
    private final LatLng latLng;
    private final float rating;

    Place(JSONObject o) {
        id = o.optString("id");
        name = o.optString("name");
        address = text(o, "address");
        phoneNumber = text(o, "phone");
        latLng = new LatLng(o.optDouble("latitude"), o.optDouble("longitude"));
        rating = (float) o.optDouble("rating", -1);
    }

    private static String text(JSONObject o, String key) {
        String s = o.isNull(key) ? "" : o.optString(key);
        return s.isEmpty() ? null : s;
    }

    public String getId() {
        return id;
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getAddress() {
        return address;
    }

    public CharSequence getPhoneNumber() {
        return phoneNumber;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public float getRating() {
        return rating;
    }

    public CharSequence getAttributions() {
        return null;
    }

    public Place freeze() {
        return this;
    }
}
