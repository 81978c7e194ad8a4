// Stand-in for Google Play services location (the fused client needs the Play services app):
// hands on to the platform's LocationManager, which does that work here.
package com.google.android.gms.location;

import android.location.Location;

public final class LocationResult {
    private final Location lastLocation;

    LocationResult(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    public Location getLastLocation() {
        return lastLocation;
    }
}
