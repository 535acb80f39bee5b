// Stand-in for AdMob's AdRequest (com.google.android.gms:play-services-ads 19.x).
// The ad service can't be reached here: loads succeed on the main looper and a shown ad plays as a completed view.
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
