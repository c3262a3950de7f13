// Stand-in for the Google Mobile Ads SDK (not run here): only the members the app calls.
// A banner: a plain strip that says "Ad" once a load succeeds.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    /**
     * Ignores the request and needs no ad size or unit ID; the SDK's loadAd throws
     * IllegalStateException without them.
     */
    public void loadAd(AdRequest request) {
        MobileAds.later(new Runnable() {
            @Override
            public void run() {
                LoadAdError error = MobileAds.loadError();
                if (error == null) {
                    setText("Ad");
                    setTextColor(Color.BLACK);
                    setBackgroundColor(0xFFFFE082);
                }
                if (listener == null)
                    return;
                if (error == null)
                    listener.onAdLoaded();
                else
                    listener.onAdFailedToLoad(error);
            }
        });
    }
}
