// Stand-in for the Google Mobile Ads SDK's AdListener: the callbacks of an ad's life.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
