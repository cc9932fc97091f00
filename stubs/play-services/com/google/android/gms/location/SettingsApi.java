/*
 * Stand-in for Google Play services' SettingsApi: the real one checks the device's location
 * settings and offers a system dialog to change them; this checks Android's LocationManager and
 * answers SUCCESS when the providers the requests need are on (no dialog can be offered here).
 */
package com.google.android.gms.location;

import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {

    /**
     * A high accuracy request needs GPS; any other is met by GPS or the network provider.
     */
    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                       LocationSettingsRequest request) {
        LocationManager manager = FusedLocationProviderApi.locationManager(client);
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean met = gps || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        for (LocationRequest locationRequest : request.getLocationRequests()) {
            if (locationRequest.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) {
                met = gps;
            }
        }
        return new PendingResult<>(new LocationSettingsResult(new Status(met
                ? LocationSettingsStatusCodes.SUCCESS
                : LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE)));
    }
}
