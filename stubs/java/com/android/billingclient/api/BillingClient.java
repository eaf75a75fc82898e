// Stand-in for the Play Billing library's BillingClient (1.x API as app.billing.PurchaseStore calls it).
// There is no store here: connecting always succeeds, nothing is owned, and a purchase flow never buys.
// Only a test may register an owned product, through registerPurchaseForTest.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {
    private static final String TAG = "BillingStandIn";
    private static final Set<String> ownedSkus = new LinkedHashSet<>();

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    public interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test hook: the given product counts as owned until clearPurchasesForTest. */
    public static void registerPurchaseForTest(String sku) {
        synchronized (ownedSkus) {
            ownedSkus.add(sku);
        }
    }

    /** Test hook: nothing is owned any more. */
    public static void clearPurchasesForTest() {
        synchronized (ownedSkus) {
            ownedSkus.clear();
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(BillingResponse.OK);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /** Owned products: only those a test registered. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        List<Purchase> list = new ArrayList<>();
        synchronized (ownedSkus) {
            for (String sku : ownedSkus) list.add(new Purchase(sku));
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, list);
    }

    /** The flow opens and is cancelled: the listener hears USER_CANCELED and nothing is bought. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return BillingResponse.SERVICE_DISCONNECTED;
        Log.d(TAG, "no store here: purchase of " + params.getSku() + " cancelled");
        mainHandler.post(() -> listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
        return BillingResponse.OK;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(listener);
        }
    }
}
