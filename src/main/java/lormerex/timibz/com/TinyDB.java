/*
 * Reads and writes single int and string values in the app's default shared preferences, so
 * instances built from contexts of one app share a single store.
 */
package lormerex.timibz.com;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Small wrapper over the default SharedPreferences. A missing key reads as 0 or "", never null.
 */
public class TinyDB {
    private SharedPreferences preferences;

    public TinyDB(Context appContext) {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putInt(String key, int value) {
        // apply() updates the in-memory values at once and saves to disk in the background, so a
        // getInt right after this sees the new value.
        preferences.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
