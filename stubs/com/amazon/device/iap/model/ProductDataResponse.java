// Stand-in for Amazon's in-app purchasing SDK (billing service, not served): see PurchasingService.
package com.amazon.device.iap.model;

import java.util.Map;
import java.util.Set;

public final class ProductDataResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestStatus status;
    private final Map<String, Product> productData;
    private final Set<String> unavailableSkus;

    /**
     * Built directly here, unlike the Amazon SDK's response, which comes from a builder and
     * carries a request id.
     */
    public ProductDataResponse(RequestStatus status, Map<String, Product> productData, Set<String> unavailableSkus) {
        this.status = status;
        this.productData = productData;
        this.unavailableSkus = unavailableSkus;
    }

    public RequestStatus getRequestStatus() {
        return status;
    }

    public Map<String, Product> getProductData() {
        return productData;
    }

    public Set<String> getUnavailableSkus() {
        return unavailableSkus;
    }
}
