// Stand-in for AdMob's AdError (com.google.android.gms:play-services-ads 19.x).
// The ad service can't be reached here: loads succeed on the main looper and a shown ad plays as a completed view.
package com.google.android.gms.ads;

public class AdError {

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
