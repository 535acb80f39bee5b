// Stand-in for the Google consent SDK's ConsentInfoUpdateListener (com.google.android.ads.consent:consent-library 1.0.x).
// The consent service can't be reached here.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {

    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String errorDescription);
}
