// Stand-in for AppUpdater's Update (com.github.javiersantos:AppUpdater): the latest release found in the store.
// The app store can't be reached here.
package com.github.javiersantos.appupdater.objects;

public class Update {
}
