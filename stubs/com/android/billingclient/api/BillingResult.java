// A stand-in for Play Billing 3's BillingResult (the billing library is not served by any registry).
package com.android.billingclient.api;

/**
 * Carries no debug message, unlike Play Billing's BillingResult.
 */
public final class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
