// Stand-in for the Places geo data API: place details come from the server stand-in's places service,
// POST WebConstants.BASE_URL + "placeDetails" {"place_id": id}; a failed call gives an error status. post() serves both stand-ins.
package com.google.android.gms.location.places;

import com.app.playdate.ws.WebConstants;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class GeoDataApi {
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, final String... placeIds) {
        return new PendingResult<>(new Callable<PlaceBuffer>() {
            @Override
            public PlaceBuffer call() {
                List<Place> places = new ArrayList<>();
                try {
                    for (String placeId : placeIds) {
                        places.add(new Place(post("placeDetails", new JSONObject().put("place_id", placeId))));
                    }
                    return new PlaceBuffer(new Status(0, null, null), places);
                } catch (Exception e) {
                    return new PlaceBuffer(new Status(13, e.toString(), null), places);
                }
            }
        });
    }

    public static JSONObject post(String tag, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(WebConstants.BASE_URL + tag).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) throw new Exception("HTTP " + connection.getResponseCode() + " for " + tag);
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) answer.write(buffer, 0, n);
        }
        return new JSONObject(answer.toString("UTF-8"));
    }
}
