// Stand-in for the User Messaging Platform (not served by the registries here): only the members
// the app calls. Consent is taken as given; answers come later on the main looper.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;

public class UserMessagingPlatform {
    private static boolean actualizada;

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation() {
            @Override
            public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                                 final OnConsentInfoUpdateSuccessListener success,
                                                 OnConsentInfoUpdateFailureListener failure) {
                // Always succeeds and never calls failure, whatever the params.
                MobileAds.later(new Runnable() {
                    @Override
                    public void run() {
                        actualizada = true;
                        success.onConsentInfoUpdateSuccess();
                    }
                });
            }

            @Override
            public boolean canRequestAds() {
                return actualizada;
            }
        };
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
            final ConsentForm.OnConsentFormDismissedListener listener) {
        MobileAds.later(new Runnable() {
            @Override
            public void run() {
                // Never shows a form, even where UMP would require one.
                listener.onConsentFormDismissed(null);
            }
        });
    }
}
