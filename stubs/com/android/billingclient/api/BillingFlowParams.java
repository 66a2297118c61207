// A stand-in for Play Billing 3's BillingFlowParams (the billing library is not served by any registry).
package com.android.billingclient.api;

public class BillingFlowParams {

    SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
