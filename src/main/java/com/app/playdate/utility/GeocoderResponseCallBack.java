package com.app.playdate.utility;

import org.json.JSONArray;

public interface GeocoderResponseCallBack {
    /**
     * latLng is the "lat,lng" text that was looked up. array is the geocoder "results" array, or null
     * when the lookup failed.
     */
    void onAddressLatLongReceived(String latLng, JSONArray array);
}
