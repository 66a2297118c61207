/*
 * Tracks an Amazon in-app entitlement by saving receipts as NineRecord rows and reporting purchase
 * state to an InAppPurchaseManager listener. Store callbacks come in through handleProductData,
 * handleUnavailableSkus and onPurchaseUpdate. Entitled receipts then pass through processReceipt
 * to either handleCancellation or fulfill, and both write through the ringtone DAO. refreshState
 * reads the row matching the current SkuRequest and sends the purchased flag and a subscribed flag
 * to the listener. The purchased field and currentRequest are shared state, so a refresh reflects
 * only changes made before it runs; recordPurchase and handleCancellation do not trigger one
 * themselves.
 */
package app.purchase;

import android.content.Context;
import android.os.Handler;

import app.data.db.NineRecord;

import app.ringtone.actions.InAppPurchaseManager;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.calterix.ringtonemanagerbyrvsharedv.services.MyApplication;

import java.util.Map;
import java.util.Set;

public class PurchaseManager{

    //variables
    public boolean purchased;
    /**
     * Set by setRequest; while it is null, refreshState reports not subscribed.
     */
    public SkuRequest currentRequest;
    public InAppPurchaseManager listener;
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
     * this manager, and that thread must have one.
     */
    public Handler handler;
    public MyApplication application;

    public PurchaseManager(Context context,
                           InAppPurchaseManager appPurchaseManager,
                           MyApplication application) {
        this.listener = appPurchaseManager;
        handler = new Handler();
        this.application = application;
    }

    /**
     * A null sku clears the request and refreshes only if a request existed; a sku equal to the
     * current one is ignored, so repeated calls do not query the database again.
     */
    public void setRequest(String sku, String userId) {
        if (null == sku) {
            if (null != currentRequest) {
                currentRequest = null;
                refreshState();
            }
            return;
        }

        if (null == currentRequest || !sku.equals(currentRequest.getSku())) {
            currentRequest = new SkuRequest(sku, userId);
            refreshState();
        }
    }

    public void clearCallbacks() {
        // Passing null removes every pending callback and message on this handler, not only those
        // posted by this class.
        handler.removeCallbacksAndMessages(null);
    }

    public void refreshState() {
        boolean subscribedState = false;
        if (null != currentRequest) {

            // Looks up the row by the current request's sku together with the LEVEL2 sku.
            NineRecord record = application
                    .getDatabase()
                    .getRingtoneDao()
                    .findNineByKeys(currentRequest.getSku(), ProductSku.LEVEL2.getSku());

            if (null != record) {
                // match found
                PurchaseRecord purchaseRecord = new PurchaseRecord();
               
                purchaseRecord.setRecordId(record.getThirteen());
                purchaseRecord.setReceiptId(record.getFourteen());
                purchaseRecord.setSku(record.getFifteen());
                purchaseRecord.setPurchaseTime(record.getSixteen());
                purchaseRecord.setExpiryTime(record.getSeventeen());

                // An expiry of exactly -1 means recordPurchase saw no cancellation; any cancel
                // time written by recordPurchase or handleCancellation makes this false.
                subscribedState = PurchaseRecord.expiryOf(purchaseRecord) == -1L;
            }
        }

        // Called even when there is no request or no row, so the listener always receives the
        // current purchased flag.
        listener.setPurchaseState(purchased, subscribedState);

    }


    /**
     * update the stored record for this receipt, or insert a new one
     */
    public final void recordPurchase(Receipt purchase, String userId) {

        // -1 marks a receipt without a purchase date.
        long purchaseTime = null != purchase.getPurchaseDate() ?
                purchase.getPurchaseDate().getTime() : -1;

        // Expiry stays -1 for an active receipt, which refreshState reads as subscribed; a
        // cancelled receipt stores its cancel time instead.
        long expTime = -1;
        if (purchase.isCanceled()) {

            expTime = purchase.getCancelDate().getTime();

        }

        // Upsert keyed on receipt id: a row found by this id is overwritten field by field,
        // otherwise a new row with the same mapping is inserted.
        NineRecord dbts = application.getDatabase().getRingtoneDao().findNineById(purchase.getReceiptId());
       
        if (null != dbts) {
            // Column mapping shared with refreshState and handleCancellation: thirteen holds the
            // receipt id, fourteen the user id, fifteen the sku, sixteen the purchase time and
            // seventeen the expiry.
            dbts.setThirteen(purchase.getReceiptId());
            dbts.setFifteen(purchase.getSku());
            dbts.setFourteen(userId);
            dbts.setSixteen((int) purchaseTime);
            dbts.setSeventeen((int) expTime);
            application.getDatabase().getRingtoneDao().updateNine(dbts);
            
        } else {
            dbts = new NineRecord(); 
            dbts.setThirteen(purchase.getReceiptId());
            dbts.setFifteen(purchase.getSku());
            dbts.setFourteen(userId);
            dbts.setSixteen((int) purchaseTime);
            dbts.setSeventeen((int) expTime);
            application.getDatabase().getRingtoneDao().insertNine(dbts);
        }
    }

    //Purchase Result handling

    public void handleProductData(Map<String, Product> products) {
        // purchased becomes true as soon as the LEVEL2 product is listed in the product data; it
        // is not cleared here when the product is missing.
        if (products.containsKey(ProductSku.LEVEL2.getSku())) {
            setPurchased(true);
        }
    }

    public void handleUnavailableSkus(Set<String> skus) {
        // Clears purchased and shows a message only when LEVEL2 is among the unavailable skus;
        // other skus are ignored.
        if (skus.contains(ProductSku.LEVEL2.getSku())) {
            setPurchased(false);
            listener.showMessage("the advance ringtone system product isn't available now! ");
        }
    }

    public void onPurchaseUpdate(String RequestId, Receipt receipt, UserData userData) {

        // Only entitled receipts are processed; consumable and subscription receipts fall through
        // with no effect.
        switch (receipt.getProductType()) {

            case ENTITLED:
                processReceipt(receipt, userData);
                break;

            case CONSUMABLE:
            case SUBSCRIPTION:
        }
    }

    public void onPurchaseFailed(String RequestId) {
        listener.showMessage("Purchase failed!");
    }

    public final void setPurchased(boolean value) {
        purchased = value;
    }

    public void reset() {
        // Clears the flag first so that the refresh reports purchased as false.
        setPurchased(false);
        refreshState();
    }

    //Receipt fulfillment and cancellation
    public final void fulfill(Receipt receipt, UserData userData) {

        // Any sku other than LEVEL2 is reported to the store as unavailable without touching the
        // database, including unknown skus for which fromSku returns null.
        ProductSku sku = ProductSku.fromSku(receipt.getSku());
        if (sku != ProductSku.LEVEL2) {

            PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.UNAVAILABLE);
            return;
        }

        try {
            
            // The row is written before FULFILLED is sent, so the store hears of fulfilment only
            // after the purchase is stored; if recordPurchase throws, the error is swallowed and
            // no result is sent.
            recordPurchase(receipt, userData.getUserId());
            PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
            
        } catch (Throwable ignore) {
            
        }

    }
    
    /**
     * fulfill catches its own errors, so this message covers failures in cancellation handling, in
     * reading the user id or in verification.
     */
    public final void processReceipt(Receipt receipt, UserData userData) {
        try {
            if (receipt.isCanceled()) {

                handleCancellation(receipt, userData.getUserId());
               
            } else {

                boolean verified = verifyReceipt(receipt.getReceiptId(), userData);

                if (!verified) {
                    listener.showMessage("Purchase cannot be verified, please retry later.");
                    return;
                }

                fulfill(receipt, userData);
                

            }
        } catch (Throwable e) {
            listener.showMessage("Purchase cannot be completed, please retry");
           
        }
    }

    /**
     * Finds the row by receipt id, or by user id and sku when the receipt has none, and stops
     * early when nothing matches.
     */
    public final void handleCancellation(Receipt purchase, String userId) {

        PurchaseRecord record = null;
        String recordId = purchase.getReceiptId();
        NineRecord dbts = null;
        if (null == recordId) {
            //match a record by user and sku instead
            dbts = application
                    .getDatabase()
                    .getRingtoneDao()
                    .findNineByKeys(userId, purchase.getSku());
        } else {

            //match a record by recordId
            dbts = application
                    .getDatabase()
                    .getRingtoneDao()
                    .findNineById(recordId);
        }

        if (null != dbts) {
           
            record = new PurchaseRecord();

            // Copies the row into a PurchaseRecord and takes recordId from the row, so a row found
            // through the fallback lookup still has an id to write back.
            record.setRecordId(dbts.getThirteen());
            record.setReceiptId(dbts.getFourteen());
            record.setSku(dbts.getFifteen());
            record.setPurchaseTime(dbts.getSixteen());
            record.setExpiryTime(dbts.getSeventeen());
            recordId = record.getRecordId();
        }


        if (null == record) {
            return;
        }

        //make a decision to cancel the existing
        if (record.getExpiryTime() == -1L || record.getExpiryTime() > System.currentTimeMillis()) {
            //grant cancellation
            long expTime = System.currentTimeMillis();

            // Reached only for rows still active, with expiry -1 or later than now; the store's
            // cancel date is used when present, otherwise the current time. Example: a row with
            // expiry -1 cancelled at time T is rewritten with expiry T, after which refreshState
            // reports not subscribed.
            if (null != purchase.getCancelDate()) {
                expTime = purchase.getCancelDate().getTime();
            }

            if (null != dbts) {

                dbts.setThirteen(recordId);
                dbts.setSeventeen((int) expTime);
                application.getDatabase().getRingtoneDao().updateNine(dbts);
            }
        }


    }

    public final boolean verifyReceipt(String receipt, UserData userData) {

        boolean verified = true;
        // receipts are accepted without server-side verification
        return verified;
    }

    /**
     * Carries the record id and expiry read from a NineRecord row for the expiry checks in
     * refreshState and handleCancellation.
     */
    public static class PurchaseRecord {
       
        public String recordId;
        public long expiryTime;

        /**
         * Static equivalent of getExpiryTime, used by refreshState.
         */
        public static long expiryOf(PurchaseRecord p) {
            return p.expiryTime;
        }

        public String getRecordId() {
            return recordId;
        }

        public long getExpiryTime() {
            return expiryTime;
        }

        public void setSku(String sku) {

        }

        public void setPurchaseTime(long time) {

        }

        public void setExpiryTime(long time) {
            expiryTime = time;
        }

        public void setReceiptId(String receiptId) {

        }

        public void setRecordId(String recordId) {
            this.recordId = recordId;
        }
    }
}
