// Stand-in for AppUpdater's Display (com.github.javiersantos:AppUpdater).
// The app store can't be reached here.
package com.github.javiersantos.appupdater.enums;

public enum Display {
    DIALOG
}
