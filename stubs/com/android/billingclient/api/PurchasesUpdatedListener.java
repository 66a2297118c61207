// A stand-in for Play Billing 3's PurchasesUpdatedListener (the billing library is not served by any registry).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
