// A stand-in for Play Billing 3's SkuDetailsResponseListener (the billing library is not served by any registry).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
