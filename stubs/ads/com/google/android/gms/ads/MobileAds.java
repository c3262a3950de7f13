// Stand-in for the Google Mobile Ads SDK (not run here): only the members the app calls.
// Answers come later on the main looper, as the real SDK's do. failLoadsForTests makes every
// load fail, so that a test can run the app's retry paths.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static boolean failLoadsForTests = false;

    /**
     * Ignores the context and reports a bare status; the SDK's status maps each adapter's state.
     */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        later(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus());
            }
        });
    }

    /** Runs r on the main looper after the caller returns. */
    public static void later(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The error of a load, or null when it succeeds. */
    public static LoadAdError loadError() {
        return failLoadsForTests ? new LoadAdError(3, "No fill (stand-in set to fail)") : null;
    }
}
