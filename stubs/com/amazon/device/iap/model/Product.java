// A stand-in for Amazon IAP's Product (Amazon's appstore SDK is not served by any registry).
package com.amazon.device.iap.model;

/**
 * Empty here, unlike the IAP library's Product, which carries sku, type, title, description and
 * price.
 */
public final class Product {
}
