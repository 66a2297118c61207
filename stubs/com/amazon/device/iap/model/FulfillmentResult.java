// A stand-in for Amazon IAP's FulfillmentResult (Amazon's appstore SDK is not served by any registry).
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED,
    UNAVAILABLE
}
