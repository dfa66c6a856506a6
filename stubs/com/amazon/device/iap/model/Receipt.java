// Stand-in for Amazon's in-app purchasing SDK (billing service, not served): see PurchasingService.
package com.amazon.device.iap.model;

public final class Receipt {
    private final String receiptId;
    private final String sku;
    private final boolean canceled;

    /**
     * Set directly here, while the SDK derives canceled from a cancel date.
     */
    public Receipt(String receiptId, String sku, boolean canceled) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.canceled = canceled;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public String toString() {
        return "Receipt " + receiptId + " sku " + sku + (canceled ? " canceled" : "");
    }
}
