/*
 * Forwards the app's store requests to Amazon's PurchasingService and translates app purchase ids
 * to SKUs with InAppIdConverterAmazon. Results arrive asynchronously at the registered
 * PurchasingListener, not as return values. Confirming a receipt records it as complete before
 * Amazon is notified of fulfillment.
 */
package com.dorlalin.WorldTimeClock.in_app.amazon;

import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.dorlalin.WorldTimeClock.in_app.InAppCommReceiver;
import com.dorlalin.WorldTimeClock.in_app.ReceiptStorage;

import java.util.HashSet;
import java.util.Set;

public class InAppCommReceiverAmazon implements InAppCommReceiver {

    private final InAppIdConverterAmazon mConverter;
    private final ReceiptStorage mStorage;

    public InAppCommReceiverAmazon(ReceiptStorage storage, InAppIdConverterAmazon converter) {
        mStorage = storage;
        mConverter = converter;
    }

    public void requestProductData() {
        // Copies the SKU values into a HashSet because getProductData takes a Set, not a
        // Collection.
        final Set<String> skus = new HashSet<>(mConverter.getSkus());
        PurchasingService.getProductData(skus);
    }

    public void refreshPurchases() {
        PurchasingService.getPurchaseUpdates(true);
    }

    public void purchase(String purchaseId) {
        final String sku = mConverter.getSkuById(purchaseId);
        Log.i("InAppCommReceiverAmazon","try purchase "+sku);
        PurchasingService.purchase(sku);
    }


    public void confirmReceipt(String id) {
        Log.i("InAppCommReceiverAmazon","confirmReceipt "+ id);
        // Stored first, so a later update for the same receipt takes the complete path in the
        // listener and is not sent to the page again.
        mStorage.add(id);
        PurchasingService.notifyFulfillment(id, FulfillmentResult.FULFILLED);
    }
}
