/*
 * Turns each Amazon IAP callback into calls on the shared PurchaseManager, switching on the
 * request status. Successful user, purchase and update responses first record the user id and
 * marketplace with setRequest, then pass receipts on with their request id, and end with
 * refreshState. Failures clear or reset state instead. A status not listed in a switch does
 * nothing.
 */
package app.purchase;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

/**
 * Hands each Amazon IAP response to the PurchaseManager. The user id is the request key, so a
 * purchase is looked up by user and sku.
 */
public class AmazonPurchasingListener implements PurchasingListener {

    public final PurchaseManager manager;

    public AmazonPurchasingListener(PurchaseManager manager) {
        this.manager = manager;
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                manager.setRequest(response.getUserData().getUserId(), response.getUserData().getMarketplace());
                break;
            case FAILED:
            case NOT_SUPPORTED:
                // Failed or unsupported user data clears the stored user and marketplace with
                // nulls.
                manager.setRequest(null, null);
                break;
        }
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                manager.handleUnavailableSkus(response.getUnavailableSkus());
                manager.handleProductData(response.getProductData());
                break;
            case FAILED:
            case NOT_SUPPORTED:
                // Without product data the item is recorded as not purchased.
                manager.setPurchased(false);
                break;
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                manager.setRequest(response.getUserData().getUserId(), response.getUserData().getMarketplace());
                // A single purchase goes through the same receipt handling as the update pages
                // below.
                manager.onPurchaseUpdate(response.getRequestId().toString(), response.getReceipt(), response.getUserData());
                manager.refreshState();
                break;
            case ALREADY_PURCHASED:
                // Here no receipt is passed on; only the state is refreshed.
                manager.refreshState();
                break;
            case INVALID_SKU:
            case FAILED:
            case NOT_SUPPORTED:
                // Unknown SKU, failure and no support are all reported as a failure of that
                // request id.
                manager.onPurchaseFailed(response.getRequestId().toString());
                break;
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                manager.setRequest(response.getUserData().getUserId(), response.getUserData().getMarketplace());
                for (Receipt receipt : response.getReceipts()) {
                    manager.onPurchaseUpdate(response.getRequestId().toString(), receipt, response.getUserData());
                }
                // More receipts remain: the answer to this request comes back through this method,
                // so pages keep coming until hasMore is false, and refreshState still runs after
                // each page.
                if (response.hasMore()) {
                    PurchasingService.getPurchaseUpdates(false);
                }
                manager.refreshState();
                break;
            case FAILED:
            case NOT_SUPPORTED:
                manager.reset();
                break;
        }
    }
}
