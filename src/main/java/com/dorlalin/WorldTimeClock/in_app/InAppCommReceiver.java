/*
 * Operations the app issues to a store backend: product data, purchase refresh, buying and receipt
 * confirmation.
 */
package com.dorlalin.WorldTimeClock.in_app;

public interface InAppCommReceiver {
    void requestProductData();
    void refreshPurchases();
    void purchase(String purchaseId);
    void confirmReceipt(String receiptId);
}
