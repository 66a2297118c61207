/*
 * Immutable holder of the sku that setRequest compares to decide whether PurchaseManager must
 * refresh.
 */
package app.purchase;

public class SkuRequest {
    public final String sku;

    public SkuRequest(String sku, String userId){
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
