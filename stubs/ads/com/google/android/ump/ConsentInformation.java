// Stand-in for the User Messaging Platform (not served by the registries here): only the members
// the app calls. Consent is taken as given; answers come later on the main looper.
package com.google.android.ump;

import android.app.Activity;

/**
 * UMP's interface also has getConsentStatus, isConsentFormAvailable and reset.
 */
public interface ConsentInformation {
    interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                  OnConsentInfoUpdateSuccessListener success,
                                  OnConsentInfoUpdateFailureListener failure);

    boolean canRequestAds();
}
