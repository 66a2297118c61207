// A stand-in for Amazon IAP's Product (Amazon's appstore SDK is not served by any registry).
package com.amazon.device.iap.model;

public final class Product {

    private final String sku;
    private final ProductType productType;

    public Product(String sku, ProductType productType) {
        this.sku = sku;
        this.productType = productType;
    }

    public String getSku() {
        return sku;
    }

    public ProductType getProductType() {
        return productType;
    }
}
