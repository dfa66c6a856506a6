// Stand-in for Amazon's in-app purchasing SDK (billing service, not served): see PurchasingService.
// The stand-in store has no products, so none is ever made.
package com.amazon.device.iap.model;

public final class Product {
    private String sku;
    private String title;
    private String description;
    private String price;

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }
}
