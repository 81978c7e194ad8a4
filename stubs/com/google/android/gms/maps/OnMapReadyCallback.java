// Stand-in for the Google Maps SDK (its renderer needs the Play services app): draws no tiles,
// lists the markers instead. Only what the app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
