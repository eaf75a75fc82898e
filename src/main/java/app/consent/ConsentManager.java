package app.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import java.util.concurrent.atomic.AtomicBoolean;

public class ConsentManager {
    private static final String tag = "q";
    private static ConsentManager instance;

    private Context appContext;
    private ConsentInformation consentInformation;
    private long timeoutMs = 10000;

    /** Use ConsentManager.getInstance() */
    private ConsentManager(Context context) {
        appContext = context.getApplicationContext();
        consentInformation = ConsentInformation.getInstance(context);
        getPrefs().getBoolean("userPrefersAdFree", false);
    }

    /** Get the shared instance of ConsentManager */
    public static ConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentManager(context);
        }
        return instance;
    }

    private ConsentStatus getSavedStatus() {
        String consentStatus = getPrefs()
                .getString("consentStatus", ConsentStatus.UNKNOWN.name());

        return ConsentStatus.valueOf(consentStatus);
    }

    private boolean isInfoUpdated() {
        return getPrefs().getBoolean("it_consent_info_updated", false);
    }

    private void handleStatus(ConsentRequest request, ConsentStatus status) {
        if (isConsentRequired() && status == ConsentStatus.UNKNOWN) {
            showConsentDialog(request);
        } else {
            request.runCallback();
        }
    }

    private SharedPreferences getPrefs() {
        return appContext.getSharedPreferences("it_consent", Context.MODE_PRIVATE);
    }

    private void setInfoUpdated(boolean updated) {
        getPrefs().edit().putBoolean("it_consent_info_updated", updated).apply();
    }

    /**
     * Entry point: request consent and only show the dialog if needed.
     * If consent was already collected the callback is invoked immediately. Otherwise the
     * consent info is updated (falling back to the current status after a timeout) and the
     * dialog is shown when consent is still required.
     * @param request the request to complete
     */
    public void requestConsent(final ConsentRequest request) {
        final String[] publisherIds = {request.publisherId};

        if (getConsentStatus() != ConsentStatus.UNKNOWN) {
            Log.d(tag, "Consent already collected: " + getConsentStatus());
            request.runCallback();
            return;
        }

        // Keep track of whether a callback has been invoked to handle edge cases where
        // requestConsentInfoUpdate succeeds or fails at the same time as timeout
        final AtomicBoolean didRespond = new AtomicBoolean(false);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (didRespond.compareAndSet(false, true)) {
                    Log.d(tag, "timeout!");
                    handleStatus(request, getConsentStatus());
                }
            }
        }, timeoutMs);

        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                Log.d(tag, "onConsentInfoUpdated: " + consentStatus);
                setInfoUpdated(true); // record that we have info
                if (didRespond.compareAndSet(false, true)) {
                    handleStatus(request, consentStatus);
                } else {
                    // timeout already happened; restore the saved status
                    saveConsentStatus(getSavedStatus());
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                Log.d(tag, "onFailedToUpdateConsentInfo: " + errorDescription);
                if (didRespond.compareAndSet(false, true)) {
                    handleStatus(request, getConsentStatus());
                } else {
                    // timeout already happened; restore the saved status
                    saveConsentStatus(getSavedStatus());
                }
            }
        });
    }

    /**
     * Show the consent dialog without attempting to fetch updated info.
     * @param request the request to complete
     */
    public void showConsentDialog(final ConsentRequest request) {
        ConsentDialog.Builder builder = new ConsentDialog.Builder(request);
        builder.setCallback(new ConsentCallback() {
            @Override
            public void onConsentResult(
                    ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                Log.d(tag, "Consent status: " + consentInformation.getConsentStatus());
                saveConsentStatus(consentStatus);
                saveAdFreePref(userPrefersAdFree);
                request.runCallback();
            }
        });
        builder.build().show();
    }

    /** Build an AdRequest taking into account user consent */
    public AdRequest buildAdRequest() {
        return createAdRequestBuilder()
                .build();
    }

    /** Create an AdRequest builder taking into account user consent */
    public AdRequest.Builder createAdRequestBuilder() {
        ConsentStatus consentStatus = consentInformation.getConsentStatus();

        if (consentStatus == ConsentStatus.UNKNOWN) {
            consentStatus = ConsentStatus.NON_PERSONALIZED;
        }

        AdRequest.Builder builder =
                new AdRequest.Builder();

        if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        return builder;
    }

    /** Returns the ConsentInformation singleton */
    public ConsentInformation getConsentInformation() {
        return consentInformation;
    }

    /** Return the current consent status */
    public ConsentStatus getConsentStatus() {
        return consentInformation.getConsentStatus();
    }

    /** Determine whether or not the user still needs to provide consent */
    public boolean isConsentRequired() {
        return isInfoUpdated() ? consentInformation.isRequestLocationInEeaOrUnknown() : true;
    }

    /** Save consent status */
    public void saveConsentStatus(ConsentStatus consentStatus) {
        consentInformation.setConsentStatus(consentStatus);
        getPrefs().edit().putString("consentStatus", consentStatus.name()).apply();
    }

    /** Save user's ad-free preference */
    public void saveAdFreePref(boolean userPrefersAdFree) {
        getPrefs().edit().putBoolean("userPrefersAdFree", userPrefersAdFree).apply();
    }
}
