/*
 * Holds state shared by all screens as statics, which live for the process rather than for one
 * activity. Also provides a log helper that, outside debug builds, writes only when siempre is
 * set.
 */
package com.selbeno.solitarioesp;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * Base of the app's activities: the interstitial slots and their loading flags, shared by every
 * screen, the ad timing read from the site (Adi, Adf, Mins) and the debug log.
 */
public class recordutils extends Activity {
    static InterstitialAd interstitial, interstitial2, interstitial4, interstitial6;
    static boolean isloading, isloading2, isloading4, isloading6;
    static int Adi, Adf, Mins;

    /**
     * Debug log: written in debug builds, or always when siempre is true.
     */
    public void Depuracion(String texto, boolean siempre) {
        if (BuildConfig.DEBUG || siempre)
            Log.d("Depuracion", texto);
    }
}
