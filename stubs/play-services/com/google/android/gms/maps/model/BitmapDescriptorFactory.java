/*
 * Stand-in for Google Maps' BitmapDescriptorFactory: makes marker icons from resources or hues.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /**
     * hue is in degrees, 0 to 360 (0 red, 120 green, 240 blue).
     */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(0, hue);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, 0);
    }
}
