// Stand-in for AdMob's LoadAdError (com.google.android.gms:play-services-ads 19.x).
// The ad service can't be reached here: loads succeed on the main looper and a shown ad plays as a completed view.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
