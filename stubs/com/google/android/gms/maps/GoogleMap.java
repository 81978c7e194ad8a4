// Stand-in for the Google Maps SDK (its renderer needs the Play services app): draws no tiles,
// lists the markers instead. Only what the app calls.
package com.google.android.gms.maps;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Keeps its markers, camera and marker-click listener; its view has a row for each. */
public class GoogleMap {
    private final LinearLayout view;
    private final List<Marker> markers = new ArrayList<>();
    private CameraUpdate camera;
    private OnMarkerClickListener onMarkerClickListener;

    GoogleMap(LinearLayout view) {
        this.view = view;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public void clear() {
        markers.clear();
        render();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        render();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        render();
    }

    /** There is no device position to show here. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    private void render() {
        view.removeAllViews();
        if (camera != null) {
            addRow("Camera: " + format(camera.target) + " zoom " + camera.zoom);
        }
        for (Marker marker : markers) {
            TextView row = addRow(marker.getTitle() + " @ " + format(marker.getPosition()));
            row.setOnClickListener(v -> {
                if (onMarkerClickListener != null) {
                    onMarkerClickListener.onMarkerClick(marker);
                }
            });
        }
    }

    private TextView addRow(String text) {
        TextView row = new TextView(view.getContext());
        row.setText(text);
        row.setPadding(24, 24, 24, 24);
        view.addView(row);
        return row;
    }

    private static String format(LatLng latLng) {
        return String.format(Locale.US, "%.6f, %.6f", latLng.latitude, latLng.longitude);
    }
}
