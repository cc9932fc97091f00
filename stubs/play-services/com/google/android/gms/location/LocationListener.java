/*
 * Stand-in for Google Play services' location LocationListener: receives the fused locations
 * that FusedLocationProviderApi forwards from Android's LocationManager.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
