/*
 * Stand-in for Google Maps' BitmapDescriptor: the real one is an image held by the map renderer;
 * this is a drawable resource or the hue of a default marker.
 */
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;

public final class BitmapDescriptor {

    private final int resourceId;
    private final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }

    /**
     * The resource, or a round pin of the hue.
     */
    public Drawable getDrawable(Context context) {
        if (resourceId != 0) {
            return ContextCompat.getDrawable(context, resourceId);
        }
        GradientDrawable pin = new GradientDrawable();
        pin.setShape(GradientDrawable.OVAL);
        pin.setColor(Color.HSVToColor(new float[]{hue, 1f, 1f}));
        pin.setSize(24, 24);
        return pin;
    }
}
