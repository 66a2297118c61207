/*
 * Maps the single store product identifier to the LEVEL2 constant; fromSku returns null for any
 * other string, including null.
 */
package app.purchase;

public enum ProductSku {
    LEVEL2 ("com.calterix.ringtonemanagerbyrvsharedv.vicky3");

    public final String sku;

    ProductSku(String sku) {
        this.sku = sku;
    }

    public static ProductSku fromSku(final String sku) {
        if (LEVEL2.getSku().equals(sku)){
            return LEVEL2;
        }
        return null;
    }

    public String getSku() {
        return sku;
    }

}
