/*
 * Started with execute(query). doInBackground sends the query as JSON, adding the target's
 * coordinates when a target was given, and reads the whole response into memory before parsing it.
 * Any failure along the way is logged and returns the places parsed so far, possibly none; the
 * list is never null. onPostExecute runs on the main thread and hands over the list only when the
 * activity implements LocationConnectorResponse and is not finishing.
 */
package com.app.playdate.customGooglePlacePicker;

import android.app.Activity;
import android.location.Location;
import android.os.AsyncTask;
import android.widget.AutoCompleteTextView;

import com.app.playdate.utility.Debug;
import com.app.playdate.ws.WebConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Place autocomplete: asks the server's "placeAutocomplete" for predictions near the target location and hands them
// to the activity as maps with keys place_id, mainText and description.
public class LocationConnector extends AsyncTask<String, Void, List<HashMap<String, String>>> {
    private Activity activity;
    private Location target;

    public interface LocationConnectorResponse {
        void OnLocationConnectorResponse(List<HashMap<String, String>> placeList);
    }

    public LocationConnector(Activity activity, AutoCompleteTextView textView, String countryCode, Location target) {
        this.activity = activity;
        this.target = target;
    }

    @Override
    protected List<HashMap<String, String>> doInBackground(String... input) {
        List<HashMap<String, String>> places = new ArrayList<>();
        try {
            // Only the first argument is used, as the query text.
            JSONObject body = new JSONObject().put("input", input[0]);
            if (target != null) {
                body.put("latitude", target.getLatitude()).put("longitude", target.getLongitude());
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(WebConstants.BASE_URL + "placeAutocomplete").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in chunks of 4096 bytes until the end of the stream.
            for (int read; (read = in.read(buffer)) != -1; ) {
                answer.write(buffer, 0, read);
            }
            in.close();
            connection.disconnect();
            // A missing "predictions" array leaves the list empty.
            JSONArray predictions = new JSONObject(answer.toString("UTF-8")).optJSONArray("predictions");
            for (int i = 0; predictions != null && i < predictions.length(); i++) {
                JSONObject prediction = predictions.getJSONObject(i);
                HashMap<String, String> place = new HashMap<>();
                place.put("place_id", prediction.optString("place_id"));
                place.put("mainText", prediction.optString("primary_text"));
                String secondary = prediction.optString("secondary_text");
                // For example, primary "A" with secondary "B" gives "A, B". A missing or empty
                // secondary gives just "A", because optString returns "" for a missing key.
                place.put("description", prediction.optString("primary_text") + (secondary.isEmpty() ? "" : ", " + secondary));
                places.add(place);
            }
        } catch (Exception e) {
            // The empty-string prefix makes a null message log as "null".
            Debug.e("LocationConnector", "" + e.getMessage());
        }
        return places;
    }

    @Override
    protected void onPostExecute(List<HashMap<String, String>> places) {
        if (activity instanceof LocationConnectorResponse && !activity.isFinishing()) {
            ((LocationConnectorResponse) activity).OnLocationConnectorResponse(places);
        }
    }
}
