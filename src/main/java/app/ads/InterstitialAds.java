package app.ads;

import android.content.Context;

import com.bridemex.drivingtest.AppHelper;
import com.bridemex.drivingtest.DrivingApp;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import app.consent.ConsentManager;

/**
 * The interstitial shown during and after a test. One ad is kept, requested with the user's
 * consent through ConsentManager; pro users get none.
 */
public class InterstitialAds {

    private static Context context;
    private static InterstitialAd interstitialAd;
    private static String adUnitId;
    private static boolean loaded;

    private static Context getContext() {
        return context != null ? context : DrivingApp.getAppContext();
    }

    public static void init(Context context, String appId) {
        InterstitialAds.context = context.getApplicationContext();
        MobileAds.initialize(InterstitialAds.context, appId);
    }

    /**
     * Requests an ad for the unit unless one is already loaded or loading for it.
     */
    public static void load(String unitId) {
        if (AppHelper.getProState() == 1) return;
        if (interstitialAd != null && unitId.equals(adUnitId)) return;
        final InterstitialAd ad = new InterstitialAd(getContext());
        interstitialAd = ad;
        adUnitId = unitId;
        loaded = false;
        ad.setAdUnitId(unitId);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (ad == interstitialAd) loaded = true;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The next load call asks again.
                if (ad == interstitialAd) interstitialAd = null;
            }
        });
        ad.loadAd(ConsentManager.getInstance(getContext()).createAdRequestBuilder().build());
    }

    public static boolean show(String unitId) {
        return show(unitId, true);
    }

    /**
     * Shows the loaded ad of the unit and returns whether it showed. With reload, the next ad is
     * requested at once (more may follow in the same test); without, the next load call asks.
     */
    public static boolean show(String unitId, boolean reload) {
        if (AppHelper.getProState() == 1 || !loaded || interstitialAd == null || !unitId.equals(adUnitId)) return false;
        InterstitialAd ad = interstitialAd;
        interstitialAd = null;
        loaded = false;
        ad.show();
        if (reload) load(unitId);
        return true;
    }

    /**
     * An ad requested under the former consent is dropped and asked again under the new one.
     */
    public static void onConsentUpdated() {
        if (adUnitId == null || interstitialAd == null) return;
        interstitialAd = null;
        loaded = false;
        load(adUnitId);
    }

    /**
     * The consent dialog's answer from the settings: kept as the splash flow keeps it.
     */
    public static void onConsentResult(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
        ConsentManager consentManager = ConsentManager.getInstance(getContext());
        consentManager.saveConsentStatus(consentStatus);
        consentManager.saveAdFreePref(userPrefersAdFree);
        onConsentUpdated();
    }
}
