// A stand-in for Amazon IAP's ProductType (Amazon's appstore SDK is not served by any registry).
package com.amazon.device.iap.model;

public enum ProductType {
    CONSUMABLE,
    ENTITLED,
    SUBSCRIPTION
}
