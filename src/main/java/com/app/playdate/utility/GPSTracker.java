/*
 * Takes one location reading in the constructor and exposes it; there are no updates afterwards,
 * so a fresh reading needs a new instance. It also offers a dialog that sends the user to the
 * system location settings.
 */
package com.app.playdate.utility;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

/**
 * Reads the last known fix of Android's location service (GPS first, then network).
 */
public class GPSTracker {
    private final Context mContext;
    private Location location;
    /**
     * Set when either provider is enabled, even if neither had a fix, so it can be true while both
     * coordinates read 0.0.
     */
    private boolean canGetLocation;

    public GPSTracker(Context context) {
        mContext = context;
        getLocation();
    }

    private void getLocation() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Without fine-location permission or a location service nothing is read: canGetLocation
        // stays false and both coordinates are 0.0.
        if (manager == null || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // A disabled provider is skipped; an enabled GPS with no stored fix falls through to
            // the network provider.
            if (manager.isProviderEnabled(provider)) {
                canGetLocation = true;
                Location last = manager.getLastKnownLocation(provider);
                if (last != null) {
                    location = last;
                    return;
                }
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        // Returns 0.0 when no fix was found; the same holds for longitude.
        return location == null ? 0.0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0.0 : location.getLongitude();
    }

    public void showSettingsAlert() {
        // The context must be able to show a dialog, such as an activity; Settings opens the
        // system location-source screen and Cancel only dismisses.
        new AlertDialog.Builder(mContext)
                .setTitle("GPS settings")
                .setMessage("Location is not enabled. Do you want to go to the settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
