// Stand-in for Google Play services location (the fused client needs the Play services app):
// hands on to the platform's LocationManager, which does that work here.
package com.google.android.gms.location;

public final class Priority {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private Priority() {}
}
