// Stand-in for Google Play services location (the fused client needs the Play services app):
// hands on to the platform's LocationManager, which does that work here.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    private LocationServices() {}

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
