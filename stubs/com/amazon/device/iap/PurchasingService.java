// A stand-in for Amazon IAP's PurchasingService (Amazon's appstore SDK is not served by any registry): it answers unpaid.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers on the main thread, as the SDK does. The user owns nothing: purchase updates come back
 * empty, and a purchase flow never completes. Only {@link #setPurchasedForTest} (called by a
 * test) marks an item bought, which also completes a purchase started for it.
 */
public final class PurchasingService {

    private static final UserData USER = new UserData("stub-user", "US");
    private static final Set<String> owned = new HashSet<>();
    private static PurchasingListener listener;
    private static String pendingSku;
    private static RequestId pendingRequest;

    private PurchasingService() {
    }

    /** Test hook: marks the sku bought (or not). A purchase started for it then completes; not bought drops it. */
    public static void setPurchasedForTest(String sku, boolean bought) {
        if (!bought) {
            owned.remove(sku);
            if (sku.equals(pendingSku)) {
                pendingSku = null;
            }
            return;
        }
        owned.add(sku);
        if (sku.equals(pendingSku) && listener != null) {
            final PurchaseResponse response = new PurchaseResponse(pendingRequest,
                    PurchaseResponse.RequestStatus.SUCCESSFUL, receiptOf(sku), USER);
            pendingSku = null;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onPurchaseResponse(response);
                }
            });
        }
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
        pendingSku = null;
    }

    public static RequestId getUserData() {
        final RequestId requestId = new RequestId();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onUserDataResponse(new UserDataResponse(
                        UserDataResponse.RequestStatus.SUCCESSFUL, USER));
            }
        });
        return requestId;
    }

    public static RequestId getPurchaseUpdates(boolean reset) {
        final RequestId requestId = new RequestId();
        final List<Receipt> receipts = new ArrayList<>();
        for (String sku : owned) {
            receipts.add(receiptOf(sku));
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId,
                        PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, USER, receipts, false));
            }
        });
        return requestId;
    }

    public static RequestId getProductData(Set<String> skus) {
        final RequestId requestId = new RequestId();
        final Map<String, Product> products = new HashMap<>();
        for (String sku : skus) {
            // The products are empty objects here, without the titles and prices that the real SDK
            // fills in.
            products.put(sku, new Product());
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDataResponse(new ProductDataResponse(
                        ProductDataResponse.RequestStatus.SUCCESSFUL, products,
                        Collections.<String>emptySet()));
            }
        });
        return requestId;
    }

    /**
     * The real SDK opens Amazon's purchase screen and answers through onPurchaseResponse. This
     * stub only records the sku, and answers only if setPurchasedForTest later marks it bought.
     */
    public static RequestId purchase(String sku) {
        // The flow is left open: nothing buys the item unless a test says so.
        pendingRequest = new RequestId();
        pendingSku = sku;
        return pendingRequest;
    }

    /**
     * The body is empty here, whereas the real SDK reports the fulfillment result to Amazon.
     */
    public static void notifyFulfillment(String receiptId, FulfillmentResult fulfillmentResult) {
    }

    private static Receipt receiptOf(String sku) {
        return new Receipt("receipt-" + sku, sku, ProductType.ENTITLED, new Date(0L), null);
    }

    private static void post(Runnable runnable) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
