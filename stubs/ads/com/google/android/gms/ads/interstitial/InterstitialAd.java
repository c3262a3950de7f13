// Stand-in for the Google Mobile Ads SDK (not run here): only the members the app calls.
// A loaded interstitial; show() tells its callback that it showed and then was dismissed.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

public class InterstitialAd {
    private FullScreenContentCallback callback;

    /**
     * Ignores the context, ad unit ID and request.
     */
    public static void load(Context context, String adUnitId, AdRequest request,
                            final InterstitialAdLoadCallback loadCallback) {
        MobileAds.later(new Runnable() {
            @Override
            public void run() {
                LoadAdError error = MobileAds.loadError();
                if (error == null)
                    loadCallback.onAdLoaded(new InterstitialAd());
                else
                    loadCallback.onAdFailedToLoad(error);
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        callback = fullScreenContentCallback;
    }

    /**
     * Ignores the activity and shows nothing; in the SDK, dismissal comes only when the user
     * closes the ad.
     */
    public void show(Activity activity) {
        MobileAds.later(new Runnable() {
            @Override
            public void run() {
                if (callback == null)
                    return;
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
