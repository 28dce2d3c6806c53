/*
 * Reverse-geocodes one coordinate pair through the Google Maps Geocoding web service off the main
 * thread and returns the "results" array on the main thread. doInBackground builds the request URL
 * from the first LatLng, fetches and parses the reply with getJSONfromURL, and returns the array.
 * onPostExecute then passes it, along with the "lat,lng" text, to the callback. A failed fetch or
 * parse yields null rather than an exception.
 */
package com.app.playdate.utility;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLatLongFromAddressClass extends AsyncTask<LatLng, Void, JSONArray> {

    GeocoderResponseCallBack callBack;
    /**
     * Set in doInBackground and read in onPostExecute, so the callback receives the exact text
     * that was looked up.
     */
    String latLongi;

    public GetLatLongFromAddressClass(GeocoderResponseCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected JSONArray doInBackground(LatLng... latLngs) {

        JSONArray jsonArray = null;

        // Only the first LatLng is used. For 12.5, 77.25 this gives "12.5,77.25".
        latLongi = latLngs[0].latitude + "," + latLngs[0].longitude;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("https://maps.googleapis.com/maps/api/geocode/json?sensor=false");
            stringBuilder.append("&key=");
            stringBuilder.append("YOUR_GOOGLE_MAPS_API_KEY");
            stringBuilder.append("&latlng=");
            // The comma is percent-encoded, so the example above is sent as 12.5%2C77.25.
            stringBuilder.append(URLEncoder.encode(latLongi, "UTF-8"));
            // the request URL carries the API key, so only the coordinates are logged
            Log.e("URL->", latLongi);
            JSONObject jsonObjectResponse = getJSONfromURL(stringBuilder.toString());
            jsonArray = jsonObjectResponse.getJSONArray("results");
            // Throws when results is empty, but jsonArray is already assigned by then, so an empty
            // array is still returned.
            jsonArray.getJSONObject(0);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    @Override
    protected void onPostExecute(JSONArray address) {
        super.onPostExecute(address);
        // Runs on the main thread. With no callback the result is dropped.
        if (callBack != null)
            callBack.onAddressLatLongReceived(latLongi, address);
    }

    /**
     * Opens a default GET connection, reads the whole body line by line with the platform default
     * charset, and parses it. Line breaks are lost in the join, which JSON tolerates. If
     * connecting or reading fails, result stays empty, parsing fails and null is returned.
     */
    public static JSONObject getJSONfromURL(String url) {
        InputStream is = null;
        String result = "";
        JSONObject jsonObject = null;

        // HTTP
        HttpURLConnection httpConnection = null;
        try {
            URL requestUrl = new URL(url);
            httpConnection = (HttpURLConnection) requestUrl.openConnection();
            httpConnection.connect();
            is = httpConnection.getInputStream();

            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            result = sb.toString();
            reader.close();
        } catch (Exception e) {
            Log.d("Exception ", e.toString());
        } finally {
            // Releases the connection whether or not reading succeeded.
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }

        // try parse the string to a JSON object
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
            Log.e("log_tag", "Error parsing data " + e.toString());
        }

        return jsonObject;
    }
}
