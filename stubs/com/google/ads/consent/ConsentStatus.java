// Stand-in for the Google consent SDK's ConsentStatus (com.google.android.ads.consent:consent-library 1.0.x).
// The consent service can't be reached here.
package com.google.ads.consent;

public enum ConsentStatus {
    PERSONALIZED,
    NON_PERSONALIZED,
    UNKNOWN
}
