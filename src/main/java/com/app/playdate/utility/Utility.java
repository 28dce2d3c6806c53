/*
 * Collection of static helpers: one shared Jackson mapper, network checks, great-circle distance,
 * keyboard hiding, app folders on external storage and date parsing.
 */
package com.app.playdate.utility;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utility {
    public static final String APP_DIR = "/PlayDate/";
    /**
     * "/PlayDate/Images/", nested inside APP_DIR and appended to the external storage root.
     */
    public static final String IMAGE_DIR = APP_DIR + "Images/";
    private static ObjectMapper mapper;

    /**
     * Created lazily under the class lock and then shared by every caller.
     */
    public static synchronized ObjectMapper getMapper() {
        if (mapper == null) {
            // Unknown JSON keys are skipped for every type read through this mapper, not only for
            // classes marked ignoreUnknown.
            mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        }
        return mapper;
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void alertOffline(Context context) {
        Toast.makeText(context, "No internet connection. Please try again.", Toast.LENGTH_LONG).show();
    }

    public static double distanceInMiles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Haversine formula with an Earth radius of 3958.8 miles: from (0, 0) to (0, 1), dLng is
        // 0.01745 rad, a is about 7.6e-5, and the result is about 69.1 miles.
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static void hideKeyboard(Activity activity) {
        // Nothing happens for a null activity or when no view has focus.
        View view = activity == null ? null : activity.getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static File getFlowyzeAppDirectory() {
        return makeDir(APP_DIR);
    }

    public static File getFlowyzeAppImageDirectory() {
        return makeDir(IMAGE_DIR);
    }

    private static File makeDir(String path) {
        File dir = new File(Environment.getExternalStorageDirectory() + path);
        dir.mkdirs();
        // The File is returned whatever mkdirs reports, including when the folder already exists.
        return dir;
    }

    public static Date getDateFromString(String date, SimpleDateFormat format) {
        return DateConstants.getDateFromString(date, format);
    }
}
