// Stand-in for the Google Mobile Ads SDK's MobileAds. There is no ad server here; initializing
// only records that it happened in the log.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
        Log.d("AdsStandIn", "MobileAds initialized for " + applicationCode + " (no ad server)");
    }
}
