// A stand-in for Play Billing 3's AcknowledgePurchaseResponseListener (the billing library is not served by any registry).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
