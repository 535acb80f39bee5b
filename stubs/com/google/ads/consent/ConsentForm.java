// Stand-in for the Google consent SDK's ConsentForm (com.google.android.ads.consent:consent-library 1.0.x).
// The consent service can't be reached here, so the form is a plain AlertDialog: load() posts onConsentFormLoaded;
// show() lists "Personalized" and "Non-personalized" (when the builder asked for them) and "Ad-free", reports
// onConsentFormOpened, and a tap on an item reports onConsentFormClosed(PERSONALIZED, false),
// (NON_PERSONALIZED, false) or (UNKNOWN, true).
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The consent choice is drawn as a plain AlertDialog list instead of the consent SDK's own form.
 */
public class ConsentForm {

    private final Context context;
    private final ConsentFormListener listener;
    private final boolean personalizedOption;
    private final boolean nonPersonalizedOption;

    private ConsentForm(Builder builder) {
        context = builder.context;
        listener = builder.listener;
        personalizedOption = builder.personalizedOption;
        nonPersonalizedOption = builder.nonPersonalizedOption;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onConsentFormLoaded();
            }
        });
    }

    public void show() {
        List<String> labels = new ArrayList<>();
        List<ConsentStatus> statuses = new ArrayList<>();
        if (personalizedOption) {
            labels.add("Personalized");
            statuses.add(ConsentStatus.PERSONALIZED);
        }
        if (nonPersonalizedOption) {
            labels.add("Non-personalized");
            statuses.add(ConsentStatus.NON_PERSONALIZED);
        }
        // Ad-free is always offered in this stub, while the library's builder adds it only after
        // withAdFreeOption().
        labels.add("Ad-free");
        statuses.add(ConsentStatus.UNKNOWN);
        new AlertDialog.Builder(context)
                .setTitle("How would you like to see ads?")
                .setCancelable(false)
                .setItems(labels.toArray(new String[0]), (dialog, which) -> {
                    if (listener != null) {
                        ConsentStatus status = statuses.get(which);
                        listener.onConsentFormClosed(status, status == ConsentStatus.UNKNOWN);
                    }
                })
                .show();
        if (listener != null) {
            listener.onConsentFormOpened();
        }
    }

    public static class Builder {

        private final Context context;
        private ConsentFormListener listener;
        private boolean personalizedOption;
        private boolean nonPersonalizedOption;

        /**
         * The privacy policy URL is ignored here, while the library's form links to it.
         */
        public Builder(Context context, URL privacyPolicyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalizedOption = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalizedOption = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
