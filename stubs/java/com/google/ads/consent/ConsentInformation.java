// Stand-in for the Google consent SDK's ConsentInformation. No consent server answers here:
// updates fail as offline, the user's location stays unknown (so consent counts as required) and
// no ad providers are known. The consent status is kept across launches in SharedPreferences.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class ConsentInformation {
    private static final String PREFS = "ads_consent_info";
    private static final String KEY_STATUS = "consent_status";
    private static ConsentInformation instance;

    private final Context context;

    private ConsentInformation(Context context) {
        this.context = context;
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) instance = new ConsentInformation(app);
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** No consent server can be reached: the listener always hears a failure. */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onFailedToUpdateConsentInfo("Could not reach the consent server (offline)"));
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs().getString(KEY_STATUS, ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus status) {
        prefs().edit().putString(KEY_STATUS, status.name()).apply();
    }

    /** The location was never resolved, so it is unknown. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    /** No provider list was ever downloaded. */
    public List<AdProvider> getAdProviders() {
        return new ArrayList<>();
    }
}
