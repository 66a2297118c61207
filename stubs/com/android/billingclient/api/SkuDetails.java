// A stand-in for Play Billing 3's SkuDetails (the billing library is not served by any registry).
package com.android.billingclient.api;

/**
 * Only the sku here, while Play Billing's SkuDetails also gives price, title, description and
 * type.
 */
public class SkuDetails {

    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
