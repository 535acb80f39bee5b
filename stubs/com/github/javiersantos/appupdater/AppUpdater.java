// Stand-in for AppUpdater's AppUpdater (com.github.javiersantos:AppUpdater).
// The app store can't be reached here, so no update is ever found and start() shows nothing.
package com.github.javiersantos.appupdater;

import android.content.Context;

import com.github.javiersantos.appupdater.enums.Display;

public class AppUpdater {

    public AppUpdater(Context context) {
    }

    public AppUpdater setDisplay(Display display) {
        return this;
    }

    public AppUpdater showAppUpdated(Boolean showAppUpdated) {
        return this;
    }

    public void start() {
    }
}
