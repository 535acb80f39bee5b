// Stand-in for AppUpdater's AppUpdaterError (com.github.javiersantos:AppUpdater).
// The app store can't be reached here.
package com.github.javiersantos.appupdater.enums;

public enum AppUpdaterError {
    NETWORK_NOT_AVAILABLE
}
