// A stand-in for Play Billing 3's Purchase (the billing library is not served by any registry).
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    public @interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String sku;
    private final String purchaseToken;
    boolean acknowledged;

    Purchase(String sku, String purchaseToken, boolean acknowledged) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.acknowledged = acknowledged;
    }

    public String getSku() {
        return sku;
    }

    /**
     * Always PURCHASED here, while Play Billing can also report PENDING or UNSPECIFIED_STATE.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchases;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
            this.billingResult = billingResult;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public BillingResult getBillingResult() {
            return billingResult;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
