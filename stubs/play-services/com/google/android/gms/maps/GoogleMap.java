/*
 * Stand-in for Google Play services' GoogleMap: the real one is a device service and renderer
 * that cannot run here; this keeps markers, camera and listeners. Its view (given by
 * SupportMapFragment) lists each marker as a pin labelled with its position: a tap on a pin shows
 * the marker's info window, and a tap on the window calls the OnInfoWindowClickListener.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private boolean myLocationEnabled;
    private int mapType = 1;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private ViewGroup view;
    private View infoWindow;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        if (view != null) {
            view.addView(pin(marker));
        }
        return marker;
    }

    public void clear() {
        markers.clear();
        infoWindow = null;
        if (view != null) {
            view.removeAllViews();
        }
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /**
     * Nothing is drawn, so the animation ends at once.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    /**
     * Called by Marker.showInfoWindow: puts the marker's window (the adapter's, else its
     * contents, else the title) at the top of the map's view, in place of any other.
     */
    public void showInfoWindow(final Marker marker) {
        if (view == null) {
            return;
        }
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null) {
            TextView title = new TextView(view.getContext());
            title.setText(marker.getTitle());
            window = title;
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onInfoWindowClickListener != null) {
                    onInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        if (infoWindow != null) {
            view.removeView(infoWindow);
        }
        infoWindow = window;
        view.addView(window, 0);
    }

    /**
     * Shows the markers in view (the map fragment's), or in nothing when view is null.
     */
    void setView(ViewGroup view) {
        this.view = view;
        infoWindow = null;
        if (view != null) {
            for (Marker marker : markers) {
                view.addView(pin(marker));
            }
        }
    }

    /**
     * A tap on a marker with a title shows its info window, as on a real map.
     */
    private View pin(final Marker marker) {
        TextView pin = new TextView(view.getContext());
        pin.setText(String.format(Locale.US, "%.4f, %.4f",
                marker.getPosition().latitude, marker.getPosition().longitude));
        pin.setContentDescription(marker.getTitle());
        pin.setCompoundDrawablesWithIntrinsicBounds(marker.getIcon().getDrawable(view.getContext()),
                null, null, null);
        pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (marker.getTitle() != null) {
                    marker.showInfoWindow();
                }
            }
        });
        return pin;
    }
}
