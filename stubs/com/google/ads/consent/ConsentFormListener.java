// Stand-in for the Google consent SDK's ConsentFormListener (com.google.android.ads.consent:consent-library 1.0.x).
// The consent service can't be reached here.
package com.google.ads.consent;

public abstract class ConsentFormListener {

    public void onConsentFormLoaded() {
    }

    public void onConsentFormOpened() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void onConsentFormError(String reason) {
    }
}
