/*
 * Turns store results into named events for the web layer through a JSEventDispatcher. Product
 * listings are converted from ProductKey-keyed maps into string-keyed maps and sent together under
 * one "products" entry. A granted purchase is sent with its purchase id and receipt id, and an
 * ended purchase attempt is sent as a bare event. The class holds no state beyond the dispatcher,
 * so its methods can be called in any order.
 */
package com.dorlalin.WorldTimeClock.in_app;

import android.util.Log;

import com.dorlalin.WorldTimeClock.js_events.JSEventDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InAppJsSender {

    /**
     * The event and key names below are the strings the web side receives; the product "purchase"
     * key and the purchase-event "purchase" key have the same value.
     */
    private static final String WEB_PRODUCT_DATA_EVENT = "productDataEvent";
    private static final String WEB_PRODUCT_DATA_KEY = "products";
    private static final String WEB_PRODUCT_DATA_PURCHASE_KEY = "purchase";
    private static final String WEB_PRODUCT_DATA_TITLE_KEY = "title";
    private static final String WEB_PRODUCT_DATA_DESCRIPTION_KEY = "description";
    private static final String WEB_PRODUCT_DATA_PRICE_KEY = "price";

    private static final String WEB_PURCHASE_EVENT = "purchaseEvent";
    private static final String WEB_PURCHASE_PURCHASE_KEY = "purchase";
    private static final String WEB_PURCHASE_RECEIPTID_KEY = "receiptId";

    private static final String WEB_PURCHASE_EXIT_EVENT = "purchaseExitEvent";

    public enum ProductKey {
        Purchase, Title, Description, Price
    }

    private final JSEventDispatcher mDispatcher;

    public InAppJsSender(JSEventDispatcher dispatcher) {
        mDispatcher = dispatcher;
    }

    /**
     * Sends purchaseEvent with both ids as string values, e.g. {purchase: "pro", receiptId: "r1"};
     * a null purchase id goes out as a null value because HashMap accepts nulls.
     */
    public void processPerchaseFulfill(String perchase, String receiptId) {
        Log.i("InAppJsSender", "grant purchase "+ perchase +" with receipt "+receiptId);
        Map<String, Object> params = new HashMap<>();
        params.put(WEB_PURCHASE_PURCHASE_KEY, perchase);
        params.put(WEB_PURCHASE_RECEIPTID_KEY, receiptId);
        mDispatcher.dispatchCustomEvent(WEB_PURCHASE_EVENT, params);
    }

    /**
     * Keeps the input order; a ProductKey missing from an input map becomes a null value under its
     * web key, and an empty input list still dispatches the event with an empty products list.
     */
    public void processProductData(List<Map<ProductKey,String>> datas) {
        List<Map<String, String>> webDatas = new ArrayList<>();
        for (Map<ProductKey, String> data : datas) {
            Map<String, String> webData = new HashMap<>();
            webData.put(WEB_PRODUCT_DATA_PURCHASE_KEY, data.get(ProductKey.Purchase));
            webData.put(WEB_PRODUCT_DATA_TITLE_KEY, data.get(ProductKey.Title));
            webData.put(WEB_PRODUCT_DATA_DESCRIPTION_KEY, data.get(ProductKey.Description));
            webData.put(WEB_PRODUCT_DATA_PRICE_KEY, data.get(ProductKey.Price));
            webDatas.add(webData);
        }

        Map<String, List<Map<String, String>>> params = new HashMap<>();
        params.put(WEB_PRODUCT_DATA_KEY, webDatas);
        mDispatcher.dispatchEvent(WEB_PRODUCT_DATA_EVENT, params);
    }

    public void processPurchaseExitEvent() {
        // There is no payload: the event alone tells the page that the purchase flow ended without
        // a new grant.
        mDispatcher.dispatchEvent(WEB_PURCHASE_EXIT_EVENT, null);
    }

}
