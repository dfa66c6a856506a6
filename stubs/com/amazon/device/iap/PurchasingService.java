// Stand-in for Amazon's in-app purchasing SDK (billing service, not served). The store here sells
// nothing: every asked SKU is unavailable and every purchase FAILED. Only a test's own call to
// grantReceipt gives the user a receipt, which purchase updates then report. Answers reach the
// registered listener on the main looper, as the SDK's do.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PurchasingService {
    private static PurchasingListener listener;
    private static final List<Receipt> receipts = new ArrayList<>();
    private static final Map<String, FulfillmentResult> fulfillments = new HashMap<>();

    private PurchasingService() {
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static void getProductData(Set<String> skus) {
        final Set<String> unavailable = new HashSet<>(skus);
        answer(() -> listener.onProductDataResponse(new ProductDataResponse(
                ProductDataResponse.RequestStatus.SUCCESSFUL, new HashMap<>(), unavailable)));
    }

    public static void purchase(String sku) {
        answer(() -> listener.onPurchaseResponse(
                new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null)));
    }

    public static void getPurchaseUpdates(boolean reset) {
        final List<Receipt> owned;
        synchronized (receipts) {
            owned = new ArrayList<>(receipts);
        }
        answer(() -> listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(
                PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, owned, false)));
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        synchronized (receipts) {
            fulfillments.put(receiptId, result);
        }
    }

    /** The store's side of a purchase made elsewhere: for tests only. */
    public static void grantReceipt(String receiptId, String sku) {
        synchronized (receipts) {
            receipts.add(new Receipt(receiptId, sku, false));
        }
    }

    /** What the app last told the store of a receipt, or null. */
    public static FulfillmentResult getFulfillment(String receiptId) {
        synchronized (receipts) {
            return fulfillments.get(receiptId);
        }
    }

    private static void answer(Runnable response) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(response);
        }
    }
}
