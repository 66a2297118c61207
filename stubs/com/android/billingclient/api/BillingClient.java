// A stand-in for Play Billing 3's BillingClient (the billing library is not served by any registry): it answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Connects at once and knows every sku asked for. Nothing is owned: queryPurchases answers an
 * empty list, and a launched billing flow never completes. Only {@link #setPurchasedForTest}
 * (called by a test) marks an item bought, which also completes a flow launched for it.
 */
public class BillingClient {

    /**
     * Every client shares the static owned map, so a sku a test marks bought is seen by all
     * clients until it is unmarked. Only three response codes are declared, far fewer than Play
     * Billing's.
     */
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    /** sku -> acknowledged, for the items a test marked bought. */
    private static final Map<String, Boolean> owned = new HashMap<>();
    private static final List<BillingClient> clients = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private String pendingFlowSku;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test hook: marks the sku bought (or not). A flow launched for it then completes; not bought drops it. */
    public static void setPurchasedForTest(String sku, boolean bought) {
        if (!bought) {
            owned.remove(sku);
            for (BillingClient client : clients) {
                if (sku.equals(client.pendingFlowSku)) {
                    client.pendingFlowSku = null;
                }
            }
            return;
        }
        owned.put(sku, false);
        for (BillingClient client : new ArrayList<>(clients)) {
            if (sku.equals(client.pendingFlowSku)) {
                client.pendingFlowSku = null;
                client.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), client.ownedPurchases());
            }
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * Does nothing, and build never checks it or the listener, whereas Play Billing 3's build
         * throws when pending purchases were not enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Always succeeds and never calls onBillingServiceDisconnected, whereas a real connection can
     * fail or drop.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        connected = true;
        clients.add(this);
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        connected = false;
        pendingFlowSku = null;
        clients.remove(this);
    }

    /**
     * The sku type is ignored and every sku asked for gets details, whereas Play Billing returns
     * only skus the store knows.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku));
        }
        final int code = connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(code),
                        code == BillingResponseCode.OK ? details : null);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        // The flow is left open: nothing buys the item unless a test says so.
        pendingFlowSku = params.skuDetails.getSku();
        return new BillingResult(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!connected) {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null);
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), ownedPurchases());
    }

    /**
     * Answers OK even when not connected, where Play Billing answers SERVICE_DISCONNECTED.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        for (Map.Entry<String, Boolean> entry : owned.entrySet()) {
            if (("token-" + entry.getKey()).equals(params.purchaseToken)) {
                entry.setValue(true);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    private List<Purchase> ownedPurchases() {
        List<Purchase> purchases = new ArrayList<>();
        for (Map.Entry<String, Boolean> entry : owned.entrySet()) {
            purchases.add(new Purchase(entry.getKey(), "token-" + entry.getKey(), entry.getValue()));
        }
        return purchases;
    }
}
