/*
 * Receives Amazon purchasing callbacks and turns them into events for the web page through
 * InAppJsSender. Product data responses become product listings keyed by app purchase id. Purchase
 * and purchase-update responses pass each receipt through handleReceipt, which uses ReceiptStorage
 * to move a receipt from unknown, to temp (sent to the page and awaiting confirmReceipt), to
 * complete (only re-notified to Amazon). Already purchased, failed or unsupported purchases
 * produce a purchase exit event instead of a grant.
 */
package com.dorlalin.WorldTimeClock.in_app.amazon;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.dorlalin.WorldTimeClock.in_app.InAppJsSender;
import com.dorlalin.WorldTimeClock.in_app.ReceiptStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InAppUpdateReceiverAmazon implements PurchasingListener {

    private final Activity mActivity;
    private final InAppJsSender mJsSender;
    private final InAppIdConverterAmazon mConverter;
    private final ReceiptStorage mStorage;

    /**
     * Holds the last product map: the response's map on success, an empty map on failure, and null
     * before any product data response.
     */
    private Map<String, Product> mLastProducts = null;

    public InAppUpdateReceiverAmazon(Activity activity, ReceiptStorage storage, InAppIdConverterAmazon converter, InAppJsSender jsSender) {
        mActivity = activity;
        mStorage = storage;
        mConverter = converter;
        mJsSender = jsSender;
    }

    public void onUserDataResponse(UserDataResponse userDataResponse) {
        throw new UnsupportedOperationException();
    }

    public void onProductDataResponse(ProductDataResponse response) {
        Log.i("InAppUpdateReceiverAmaz","onProductDataResponse");
        // Only SUCCESSFUL and FAILED are handled; any other status sends nothing to the page.
        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                // Unavailable SKUs are only logged and produce no entry for the page.
                for (String s : response.getUnavailableSkus()) {
                    Log.v("InAppUpdateReceiverAmaz","Unavailable SKU:" + s);
                }
                final Map<String, Product> products = response.getProductData();
                mLastProducts = products;
                final List<Map<InAppJsSender.ProductKey, String>> productDatas = new ArrayList<>(products.size());
                for (String key : products.keySet()) {
                    final Product product = products.get(key);
                    Log.v("InAppUpdateReceiverAmaz","Available SKU:" + product.getSku()+
                                "with price "+product.getPrice());

                    final Map<InAppJsSender.ProductKey, String> data = new HashMap<>();
                    // The page sees app purchase ids, not SKUs; a SKU missing from the converter
                    // gives a null purchase id.
                    data.put(InAppJsSender.ProductKey.Purchase, mConverter.getIdBySku(product.getSku()));
                    data.put(InAppJsSender.ProductKey.Title, product.getTitle());
                    data.put(InAppJsSender.ProductKey.Description, product.getDescription());
                    data.put(InAppJsSender.ProductKey.Price, product.getPrice());
                    productDatas.add(data);
                }
                mJsSender.processProductData(productDatas);
                break;
            case FAILED:
                Log.i("InAppUpdateReceiverAmaz","ProductDataRequestStatus: FAILED");
                // reset to an empty data set
                mLastProducts = new HashMap<>();
                // An empty list still dispatches productDataEvent, so the page gets an answer on
                // failure too.
                mJsSender.processProductData(new ArrayList<>());
                break;
        }
    }

    /**
     * Maps are equal when they have the same key set and each product matches on SKU, title,
     * description and price. Equal sizes plus every key of first being in sec imply identical key
     * sets: {a,b} against {a,c} passes the size check but fails on the missing b.
     */
    private static boolean isProductDataEquals(Map<String, Product> first, Map<String, Product> sec) {
        if (first.size() != sec.size())
            return false;

        final Set<String> firstKeys = first.keySet();
        final Set<String> secKeys = sec.keySet();

        for (String key : firstKeys) {
            if (!secKeys.contains(key))
                return false;
        }

        for (String key : firstKeys) {
            final Product firstProd = first.get(key);
            final Product secProd = sec.get(key);
            if (!firstProd.getSku().equals(secProd.getSku()) ||
                    !firstProd.getTitle().equals(secProd.getTitle()) ||
                    !firstProd.getDescription().equals(secProd.getDescription()) ||
                    !firstProd.getPrice().equals(secProd.getPrice()))
                return false;
        }

        return true;
    }

    public void onPurchaseResponse(PurchaseResponse response) {
        Log.i("InAppUpdateReceiverAmaz","onPurchaseResponse");
        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                final Receipt receipt = response.getReceipt();
                handleReceipt(receipt);
                break;
            // An item that is already owned is not granted again here; the page only gets the exit
            // event.
            case ALREADY_PURCHASED: {
                Log.i("InAppUpdateReceiverAmaz","already purchased");
                mJsSender.processPurchaseExitEvent();
                break;
            }
            case FAILED:
            case NOT_SUPPORTED: {
                Log.i("InAppUpdateReceiverAmaz", "fail purchase");
                mJsSender.processPurchaseExitEvent();
                break;
            }
        }
    }

    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        Log.i("InAppUpdateReceiverAmaz","onPurchaseUpdatesResponse");
        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                Log.i("InAppUpdateReceiverAmaz","resp size "+ response.getReceipts().size());
                // Each receipt goes through the same checks as a fresh purchase, so receipts that
                // are already complete or pending are not sent again.
                for (Receipt receipt : response.getReceipts()) {
                    handleReceipt(receipt);
                }
                // Asks again while the response reports more receipts; each reply arrives as
                // another call to this method.
                if (response.hasMore()) {
                    PurchasingService.getPurchaseUpdates(true);
                }
                break;
            // On failure nothing is sent to the page.
            case FAILED:
            case NOT_SUPPORTED: {
                Log.i("InAppUpdateReceiverAmaz", "fail update perchases ");
                break;
            }
        }
    }

    /**
     * Trace for receipt r1: the first time it is seen, r1 is added to temp and a purchaseEvent is
     * sent. A repeat while it is temp returns silently. After confirmReceipt stores r1 as
     * complete, a repeat only re-notifies Amazon of fulfillment. Temp ids live only in memory, so
     * after a restart a still-pending receipt is sent to the page again.
     */
    private void handleReceipt(Receipt receipt) {
        Log.i("InAppUpdateReceiverAmaz_handleReceipt",receipt.toString());
        // Cancelled receipts are dropped before any storage lookup, so they are never sent to the
        // page or notified.
        if (receipt.isCanceled()) {
            return;
        }

        final boolean isComplete = mStorage.isComplete(receipt.getReceiptId());
        if (isComplete) {
            PurchasingService.notifyFulfillment(receipt.getReceiptId(),FulfillmentResult.FULFILLED);
            return;
        }

        final boolean isTemp = mStorage.isTemp(receipt.getReceiptId());
        if (isTemp) {
            return;
        }

        // Marked temp before dispatching, so a later response carrying the same receipt does not
        // send a duplicate event.
        mStorage.addTemp(receipt.getReceiptId());

        final String perchId = mConverter.getIdBySku(receipt.getSku());
        mJsSender.processPerchaseFulfill(perchId, receipt.getReceiptId());
    }

}
