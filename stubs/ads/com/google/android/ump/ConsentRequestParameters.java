// Stand-in for the User Messaging Platform (not served by the registries here): only the members
// the app calls. Consent is taken as given; answers come later on the main looper.
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        /**
         * Ignores the flag, which UMP's builder stores.
         */
        public Builder setTagForUnderAgeOfConsent(boolean underAge) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
