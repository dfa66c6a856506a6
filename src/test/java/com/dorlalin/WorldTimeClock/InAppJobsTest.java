/*
 * Exercises the in-app purchase bridge methods against the purchasing library's PurchasingService.
 * Its grantReceipt and getFulfillment let a test plant a receipt and read back how it was
 * fulfilled. Replies reach the page as javascript: URLs. The last test also checks that a
 * confirmed receipt is kept in shared preferences and is not reported again after the activity is
 * recreated.
 */
package com.dorlalin.WorldTimeClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

/** Job 31: in-app purchases through the Amazon stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UrlRecorder.class)
public class InAppJobsTest {
    /**
     * The page names the product by its short id, remove_ads, and the bridge turns it into this
     * full SKU, as the log line in the purchase test shows.
     */
    private static final String SKU = "com.dorlalin.worldtimeclock.remove_ads";

    @Test
    public void productDataOfAStoreThatSellsNothing() {
        App app = App.start();
        app.newScripts();
        app.call("requestProductData");
        assertEquals(Arrays.asList("javascript:bufferEventVar={\"products\":[]};javascript:window.dispatchEvent(productDataEvent);"),
                app.newScripts());
    }

    @Test
    public void purchaseAsksForTheSkuAndExits() {
        App app = App.start();
        app.newScripts();
        app.call("purchase", "remove_ads");
        assertEquals("try purchase " + SKU, ShadowLog.getLogsForTag("InAppCommReceiverAmazon").get(0).msg);
        assertEquals(Arrays.asList("javascript:window.dispatchEvent(purchaseExitEvent);"), app.newScripts());
    }

    @Test
    public void receiptIsGrantedOnceAndConfirmedForGood() {
        App app = App.start();
        PurchasingService.grantReceipt("r1", SKU);
        app.newScripts();
        // Refreshing twice still yields one purchaseEvent, so a granted receipt is not reported
        // twice within one run.
        app.call("refreshPurchases");
        app.call("refreshPurchases");
        assertEquals(Arrays.asList("javascript:dispatchCustomEvent(\"purchaseEvent\",{\"purchase\":\"remove_ads\",\"receiptId\":\"r1\"});"),
                app.newScripts());

        app.call("confirmReceipt", "r1");
        assertEquals(FulfillmentResult.FULFILLED, PurchasingService.getFulfillment("r1"));
        // Polled because the preference write is not expected to be done when confirmReceipt
        // returns. The string set is stored under the same name as its preferences file.
        App.await(() -> app.activity.getSharedPreferences("receipts_shared_amazon", Context.MODE_PRIVATE)
                .getStringSet("receipts_shared_amazon", Collections.emptySet()).contains("r1"));
        // The recreated activity has to learn from the stored set that r1 was confirmed, so
        // refreshing then produces no event.
        App restarted = new App(app.controller.recreate()).finishLoad();
        restarted.newScripts();
        restarted.call("refreshPurchases");
        assertTrue(restarted.newScripts().isEmpty());
    }
}
