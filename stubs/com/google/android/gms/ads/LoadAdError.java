// Stand-in for the Google Mobile Ads SDK (no ad server here): only what the app calls.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

/** The only load result here: there is no ad server, so every load ends in "no fill". */
public class LoadAdError extends AdError {
    private LoadAdError() {
        super("No fill: no ad is available (ads stand-in, no ad server)");
    }

    /** Reports the failure on the main looper, as a real load would. */
    public static void reportNoFill(Consumer<LoadAdError> onAdFailedToLoad) {
        new Handler(Looper.getMainLooper()).post(() -> onAdFailedToLoad.accept(new LoadAdError()));
    }
}
