// Stand-in for Amazon's in-app purchasing SDK (billing service, not served): see PurchasingService.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED, UNAVAILABLE
}
