// Stand-in for the Google Mobile Ads SDK's InterstitialAd. There is no ad server here, so a load
// never fills: the listener hears onAdFailedToLoad(ERROR_CODE_NO_FILL) and no ad is ever shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (adUnitId == null) throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    /** Nothing is ever loaded, so there is nothing to show. */
    public void show() {
    }
}
