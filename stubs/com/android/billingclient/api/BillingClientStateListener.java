// A stand-in for Play Billing 3's BillingClientStateListener (the billing library is not served by any registry).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
