/*
 * Connects to the Play billing client, keeps the in-app purchases it last heard about, and reports
 * connection and transaction events to a per-instance observer and then to the static listeners.
 * The static init must supply a Context before start, which builds the client and connects; a
 * successful setup sets connected and fires onConnected. Purchase updates pushed by the billing
 * library and those fetched by refreshPurchases both pass through billingListener, which replaces
 * the purchases list and then fires onResult. The two static helpers each create a short-lived
 * store that performs one action once connected and disconnects after a result arrives.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.WindowManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PurchaseStore {
    private static final String tag = "b";

    /**
     * Shared by every PurchaseStore; each notify method calls these in list order after the
     * instance observer.
     */
    private static ArrayList<PurchaseCallbacks> listeners = new ArrayList<>();
    /**
     * Set by init and read by start, which throws IllegalStateException while it is still null.
     */
    private static Context appContext = null;

    private PurchaseCallbacks observer;

    /**
     * True only between a successful billing setup and a disconnect or service disconnection;
     * runWhenConnected reads it to decide whether to connect first.
     */
    private boolean connected;
    /**
     * Built by start and set to null by disconnect; deliverPurchases and the launch action treat
     * null as a stopped store.
     */
    private BillingClient billingClient;
    /**
     * Single entry point for purchase updates: the billing library calls it after a purchase flow,
     * and deliverPurchases calls it with refreshed results.
     */
    private PurchasesUpdatedListener billingListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(
                int responseCode,
                List<Purchase> purchaseList) {

            // The list is replaced before observers run, so findPurchase or hasPurchase called
            // inside onResult sees the new purchases.
            updatePurchases(responseCode, purchaseList);
            notifyResult(responseCode);
        }
    };

    /**
     * Holds the purchases from the last OK update; any update clears it first, so an error
     * response leaves it empty.
     */
    private ArrayList<Product> purchases;

    /**
     * Create a new PurchaseStore
     */
    public PurchaseStore(PurchaseCallbacks observer) {
        this.observer = observer;
        new ArrayList<>();
        this.purchases = new ArrayList<>();
    }

    static String getTag() { return tag; }

    /**
     * When not connected, the action runs only after a successful setup, just before onConnected
     * fires; on a failed setup it never runs and only onFailed fires.
     */
    private void runWhenConnected(Runnable action) {
        if (connected) action.run();
        else connect(action);
    }

    /**
     * Initialize the store
     * @param context Context to use. The Application Context will be used as needed
     */
    public static void init(Context context) {
        appContext = context;
    }

    // start of Observer callbacks

    @SuppressWarnings("WeakerAccess")
    public static class PurchaseCallbacks {
        /** onConnected is invoked when the store is ready to process requests */
        protected void onConnected(PurchaseStore store) {}

        /** onFailed is invoked when connecting to the store failed */
        protected void onFailed(PurchaseStore store, int responseCode) {}

        /** onDisconnected is invoked when the store is no longer operating */
        protected void onDisconnected(PurchaseStore store) {}

        /** onResult is invoked when a transaction is settled */
        protected void onResult(PurchaseStore store, int responseCode) {}
    }

    /**
     * Each notify method calls the instance observer first when it is set, then every static
     * listener.
     */
    private void notifySetupFinished() {
        if (observer != null) observer.onConnected(this);
        for (PurchaseCallbacks listener : listeners) listener.onConnected(this);
    }

    private void notifyError(int responseCode) {
        if (observer != null) observer.onFailed(this, responseCode);
        for (PurchaseCallbacks listener : listeners) listener.onFailed(this, responseCode);
    }

    private void notifyDisconnected() {
        if (observer != null) observer.onDisconnected(this);
        for (PurchaseCallbacks listener : listeners) listener.onDisconnected(this);
    }

    private void notifyResult(int responseCode) {
        if (observer != null) observer.onResult(this, responseCode);
        for (PurchaseCallbacks listener : listeners) listener.onResult(this, responseCode);
    }

    // end of Observer callbacks

    // start of static methods/types

    /** @see PurchaseStore#launchPurchaseFlowWithListener */
    public interface PurchaseListener {
        void onPurchaseResult(PurchaseStore store, int responseCode);
    }

    /** Launch the purchase flow directly, optionally watching for the result */
    public static void launchPurchaseFlowWithListener(final Activity activity, final String productId,
                                                      final PurchaseListener listener) {

        // Keeps only the FLAG_NOT_TOUCHABLE bit of the current flags, e.g. 0 for a touchable
        // window, so the later setFlags(savedFlags, FLAG_NOT_TOUCHABLE) restores just that bit and
        // leaves every other flag as it was.
        final int savedFlags = activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        // Blocks touches on the activity window while the store connects and the flow runs.
        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // Because connected is set before notifySetupFinished, the launchPurchaseFlow call inside
        // onConnected runs its action directly instead of reconnecting.
        PurchaseStore store = new PurchaseStore(new PurchaseCallbacks() {
            @Override
            protected void onConnected(PurchaseStore store) {
                store.launchPurchaseFlow(activity, productId);
            }

            @Override
            protected void onFailed(PurchaseStore store, int responseCode) {
                if (listener != null) listener.onPurchaseResult(store, responseCode);
                // Touch is restored after a failed connection too, since no onResult will follow
                // it.
                activity.getWindow().setFlags(savedFlags, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }

            @Override
            protected void onResult(PurchaseStore store, int responseCode) {
                // The listener is told first, then the connection closes and touch returns;
                // onResult fires both for a flow that failed to launch and for the billing
                // library's update.
                if (listener != null) listener.onPurchaseResult(store, responseCode);
                store.disconnect();
                activity.getWindow().setFlags(savedFlags, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });

        store.start();
    }

    /**
     * Query the known purchases, optionally watching for the result.
     */
    public static void queryPurchases(final PurchaseListener listener) {
        // Same pattern without window changes: connect, refresh, report the response code, then
        // disconnect. The listener gets the store while its purchases list is still filled, so it
        // can call hasPurchase.
        PurchaseStore store = new PurchaseStore(new PurchaseCallbacks() {
            @Override
            protected void onConnected(PurchaseStore store) {
                store.refreshPurchases();
            }

            @Override
            protected void onFailed(PurchaseStore store, int responseCode) {
                if (listener != null) listener.onPurchaseResult(store, responseCode);
            }

            @Override
            protected void onResult(PurchaseStore store, int responseCode) {
                if (listener != null) listener.onPurchaseResult(store, responseCode);
                store.disconnect();
            }
        });

        store.start();
    }

    /**
     * The action runs before notifySetupFinished, so both see connected as true; a service
     * disconnection clears connected, so the next runWhenConnected call tries to connect again.
     */
    private void connect(final Runnable action) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    connected = true;
                    if (action != null) action.run();
                    notifySetupFinished();
                } else {
                    notifyError(responseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                connected = false;
                notifyDisconnected();
            }
        });
    }

    // end of static methods/types

    private void updatePurchases(int responseCode, List<Purchase> purchaseList) {
        // Clearing first means a non-OK response leaves no stale entries; purchaseList is read
        // only when the code is OK.
        purchases.clear();
        if (responseCode != BillingClient.BillingResponse.OK) return;
        for (Purchase p : purchaseList) purchases.add(new Product(p));
    }

    // start of controller methods

    /**
     * Close the connection to the store.
     */
    public void disconnect() {
        // endConnection is called only when the client reports ready, but the client is dropped
        // either way; start must run again to build a fresh one.
        connected = false;
        if (billingClient != null) {
            if (billingClient.isReady()) {
                billingClient.endConnection();
            }
            billingClient = null;
        }
    }

    /** Find an already-known Purchase */
    public Product findPurchase(String productId) {
        // Linear scan over the last update, returning the first Product whose SKU equals
        // productId, or null.
        for (Product p : purchases) {
            if (p.getProductId().equals(productId)) return p;
        }
        return null;
    }

    /** Return true if there is a known purchase with this productId */
    public boolean hasPurchase(String productId) {
        return findPurchase(productId) != null;
    }

    /**
     * Open connection to the store.
     * A <code>PurchaseCallbacks.onConnected()</code> event will fire when it is ready
     * @see PurchaseCallbacks
     */
    public void start() {

        // init must have run before any store is started.
        if (appContext == null) {
            throw new IllegalStateException("ITStore not initialized. Please call ITStore.init()");
        }

        BillingClient.Builder builder = BillingClient.newBuilder(appContext);
        builder.setListener(billingListener);
        billingClient = builder.build();
        // No action is passed, so callers do their work in onConnected.
        connect(null);
    }

    /** Launch the purchase flow for a product */
    public void launchPurchaseFlow(final Activity activity, final String productId) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                Log.d(tag, "Launching in-app purchase flow");

                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                builder.setSku(productId);
                builder.setType(BillingClient.SkuType.INAPP);
                BillingFlowParams params = builder.build();

                // Defaults to ERROR so a missing client is reported through onResult like a failed
                // launch.
                int result = BillingClient.BillingResponse.ERROR;
                if (billingClient != null) {
                    result = billingClient.launchBillingFlow(activity, params);
                }

                // An OK launch reports nothing here; its outcome arrives later through
                // billingListener.
                if (result != BillingClient.BillingResponse.OK) {
                    // a failed launch is reported as the result right away
                    notifyResult(result);
                }
            }
        });
    }

    /**
     * Trigger a purchases update. An onResult event will fire once the transaction is resolved.
     */
    public void refreshPurchases() {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                // queryPurchases returns its result directly, and its code and list are routed
                // through billingListener like a pushed update.
                if (billingClient != null) {
                    Purchase.PurchasesResult purchasesResult =
                            billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    deliverPurchases(purchasesResult.getResponseCode(), purchasesResult.getPurchasesList());
                } else {
                    deliverPurchases(BillingClient.BillingResponse.ERROR, Collections.<Purchase>emptyList());
                }
            }
        });
    }

    private void deliverPurchases(int responseCode, List<Purchase> purchases) {
        // Results arriving after disconnect are dropped, so a stopped store neither changes
        // purchases nor notifies anyone.
        if (this.billingClient == null) return; // we are stopped
        billingListener.onPurchasesUpdated(responseCode, purchases);
    }

    // end of controller methods
}
