// Stand-in for AdMob's formats.NativeAd (com.google.android.gms:play-services-ads 19.x).
// The ad service can't be reached here, so no native ad is ever loaded (see AdLoader).
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
