// Stand-in for AppUpdater's AppUpdaterUtils (com.github.javiersantos:AppUpdater).
// The app store can't be reached here, so start() reports onFailed(NETWORK_NOT_AVAILABLE), posted on the main looper.
package com.github.javiersantos.appupdater;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.github.javiersantos.appupdater.objects.Update;

/**
 * The chosen store is kept but never read, and the context is ignored; the library uses both to
 * query that store before it decides between onSuccess and onFailed.
 */
public class AppUpdaterUtils {

    private UpdateFrom updateFrom;
    private UpdateListener listener;

    public AppUpdaterUtils(Context context) {
    }

    public AppUpdaterUtils setUpdateFrom(UpdateFrom updateFrom) {
        this.updateFrom = updateFrom;
        return this;
    }

    public AppUpdaterUtils withListener(UpdateListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onFailed(AppUpdaterError.NETWORK_NOT_AVAILABLE);
            }
        });
    }

    public interface UpdateListener {

        void onSuccess(Update update, Boolean isUpdateAvailable);

        void onFailed(AppUpdaterError error);
    }
}
