// Stand-in for the location settings API: answers from Android's LocationManager. High accuracy needs the GPS
// provider, other priorities any provider; when off, the resolution opens the system location settings.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {
    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean any = gps || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean met = true;
        for (LocationRequest locationRequest : request.getLocationRequests()) {
            met &= locationRequest.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY ? gps : any;
        }
        return new PendingResult<>(new LocationSettingsResult(met
                ? new Status(LocationSettingsStatusCodes.SUCCESS, null, null)
                : new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location is off", new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))));
    }
}
