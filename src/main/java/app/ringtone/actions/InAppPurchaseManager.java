/*
 * Keeps the app's single ad-free entitlement in step with either the Amazon Appstore or Google
 * Play Billing, chosen once in the constructor from the installer package. On the Google path,
 * connectBilling builds the client, a successful setup queries SKU details, purchaseListener then
 * calls queryPurchases, and that feeds onPurchasesUpdated, which acknowledges and unlocks. On the
 * Amazon path, PurchaseManager and its listener report back through setPurchaseState. Every
 * outcome ends in setPurchased or setIdle, which change the shared purchased flag and the
 * activity's ads and tab visibility together.
 */
package app.ringtone.actions;

import com.amazon.device.iap.PurchasingService;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.calterix.ringtonemanagerbyrvsharedv.R;
import com.calterix.ringtonemanagerbyrvsharedv.services.MyApplication;

import app.purchase.AmazonPurchasingListener;
import app.purchase.ProductSku;
import app.purchase.PurchaseManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InAppPurchaseManager implements PurchasesUpdatedListener {

    public BaseRingtoneActivity activity;
    public PurchaseManager amazonManager;
    public BillingClient billingClient;
    /**
     * Follows the UI state: true only between setPurchased and the next setIdle.
     */
    public boolean purchased = false;
    /**
     * Fixed at construction; it routes every later call to either Amazon or Google.
     */
    public boolean isAmazon = false;
    /**
     * True only while a Google billing connection has finished setup successfully;
     * restorePurchases will not query without it.
     */
    public boolean pendingPurchase = false;

    public InAppPurchaseManager(BaseRingtoneActivity activity) {
        this.activity = activity;

        // The installer name is null for apps not installed through a store, which leaves isAmazon
        // false and selects Google Play; the match is a substring test, so any installer package
        // containing "amazon" counts.
        String installer = activity.getPackageManager()
                .getInstallerPackageName(activity.getPackageName());
        if (installer != null) {
            isAmazon = installer.contains("amazon");
        }
    }

    /**
     * Only a SUCCESS code counts; any other status, including ones Play services could resolve, is
     * treated as unavailable.
     */
    public final boolean isPlayServicesAvailable() {
        GoogleApiAvailability gaa = GoogleApiAvailability.getInstance();
        int code = gaa.isGooglePlayServicesAvailable(activity);
        return code == ConnectionResult.SUCCESS;
    }

    // ===== Google Play Billing callbacks =====
    public SkuDetailsResponseListener purchaseListener = new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> purchases) {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                boolean purchasedOne = false;
                for (SkuDetails purchaseE : purchases) {
                    if (purchaseE != null && purchaseE.getSku().equals("com.example.ringtonemanager.item3")) {
                        purchasedOne = true;
                        queryPurchases();
                        break;
                    }
                }
                // The SKU was not offered, so the app stays in the ad-showing state.
                if (!purchasedOne) setIdle();
            }
        }
    };

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            // Local flag for this pass only, separate from the field that setPurchased sets.
            boolean purchased = false;
            for (Purchase purchase : purchases) {
                if (purchase != null && purchase.getSku().equals("com.example.ringtonemanager.item3")
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    acknowledgePurchase(purchase);
                    setPurchased();
                    purchased = true;
                    break;
                }
            }
            if (!purchased) {
                setIdle();
            }

        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            activity.showSnackbar(R.string.user_cancelled);
            setIdle();
        } else {
            activity.showSnackbar(R.string.app_purchase_err);
            setIdle();
        }
    }

    // ===== Initialization =====
    public void initAmazonPurchasing() {
        if (isAmazon) {
            pendingPurchase = false;
            setIdle();
            amazonManager = new PurchaseManager(activity.getApplicationContext(), this,
                    (MyApplication) activity.getApplication());
            AmazonPurchasingListener amazonListener = new AmazonPurchasingListener(amazonManager);
            // Amazon responses arrive on this listener and reach this class through
            // PurchaseManager, which was given a reference to it.
            PurchasingService.registerListener(activity.getApplicationContext(), amazonListener);
        } else {
            // For Google Play
            setIdle();
            connectBilling();
        }
    }

    // ===== Google Play Billing connection =====
    public final void connectBilling() {
        if (isPlayServicesAvailable()) {
            billingClient = BillingClient.newBuilder(activity)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();

            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult setupResult) {
                    if (setupResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Marks the connection usable before the SKU query, so restorePurchases
                        // may query from here on.
                        pendingPurchase = true;
                        List<String> skuList = new ArrayList<>();
                        skuList.add("com.example.ringtonemanager.item3");
                        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                                .setSkusList(skuList)
                                .setType(BillingClient.SkuType.INAPP)
                                .build();
                        billingClient.querySkuDetailsAsync(skuDetailsParams, purchaseListener);
                    } else {
                        setIdle();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    pendingPurchase = false;
                    // A purchase already confirmed survives a dropped connection; only a
                    // not-yet-purchased state is reset.
                    if (!purchased) {
                        setIdle();
                    }
                }
            });
        } else {
            pendingPurchase = false;
            setIdle();
            activity.showSnackbar(R.string.inapp_setup_err);
        }
    }

    /**
     * Counterpart of setPurchased: clears the flag and puts ads and tabs back.
     */
    public final void setIdle() {
        purchased = false;
        activity.setAdsDisabled(false);
        activity.setTabsVisible(true);
        activity.updateAds(true);
    }

    public boolean isPurchased() {
        return purchased;
    }

    // Query existing purchases
    public final void queryPurchases() {
        if (billingClient != null) {
            Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                onPurchasesUpdated(
                        result.getBillingResult(),
                        result.getPurchasesList()
                );
            } else {
                setIdle();
            }
        } else {
            // Google billing not initialized, reinitialize
            connectBilling();
        }
    }

    // Restore purchases (both Amazon & Google)
    public void restorePurchases() {
        if (isAmazon && amazonManager != null) {
            PurchasingService.getUserData();
            PurchasingService.getPurchaseUpdates(false);
        } else if (billingClient != null && pendingPurchase) {
            queryPurchases();
        }
    }

    // Fetch product data for Amazon
    public void fetchProductData() {
        // Requests data for every ProductSku constant, with the set removing duplicate SKU
        // strings; Google installs do nothing here.
        if (isAmazon && amazonManager != null) {
            Set<String> skuSet = new HashSet<>();
            for (ProductSku sku : ProductSku.values()) {
                skuSet.add(sku.getSku());
            }
            PurchasingService.getProductData(skuSet);
        }
    }

    // Purchase start
    public void purchase() {
        if (isAmazon && amazonManager != null) {
            PurchasingService.purchase(ProductSku.LEVEL2.getSku());
        } else {
            if (isPlayServicesAvailable()) {
                if(billingClient != null) {
                    List<String> skuList = new ArrayList<>();
                    skuList.add("com.example.ringtonemanager.item3");
                    SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                            .setSkusList(skuList)
                            .setType(BillingClient.SkuType.INAPP)
                            .build();
                    billingClient.querySkuDetailsAsync(
                            skuDetailsParams,
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult result,
                                                                 List<SkuDetails> skuDetailsList) {
                                    if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                                        return;
                                    }
                                    BillingFlowParams flowParams = BillingFlowParams
                                            .newBuilder()
                                            .setSkuDetails(skuDetailsList.get(0))
                                            .build();
                                    billingClient.launchBillingFlow(activity, flowParams);
                                }
                            }
                    );
                } else {
                    // With no client yet, this call only sets billing up (on a non-Amazon install
                    // it resets to idle and calls connectBilling); no purchase flow starts here.
                    initAmazonPurchasing();
                }
            } else {
                activity.showSnackbar(R.string.inapp_setup_err);
            }
        }
    }

    // Acknowledge purchase
    public final void acknowledgePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams params =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(params, acknowledgeListener);
        }
    }

    public void showMessage(String message) {
        activity.showSnackbar(message);
    }

    /**
     * Ignores the acknowledgement result, so a failed acknowledge is neither retried nor reported.
     */
    public AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        }
    };

    // Set purchase state
    public void setPurchaseState(boolean restored, boolean isEntitled) {
        if (restored) {
            if (isEntitled) {
                purchased = true;
                setPurchased();
            } else {
                purchased = false;
                setIdle();
            }
        } else {
            purchased = false;
            setIdle();
        }
    }

    public final void setPurchased() {
        purchased = true;
        activity.setAdsDisabled(true);
        activity.setTabsVisible(false);
        activity.updateAds(false);
    }

    /**
     * A Google client takes precedence; Amazon callbacks are cleared only when no client was ever
     * built. Exceptions from endConnection are printed and swallowed.
     */
    public void endConnection() {
        if (billingClient != null) {
            try {
                billingClient.endConnection();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (amazonManager !=  null) {
            amazonManager.clearCallbacks();
        }
    }
}
