// Stand-in for Amazon In-App Purchasing (com.amazon.device.iap), which needs the Amazon Appstore.
package com.amazon.device.iap.model;

import java.util.Map;
import java.util.Set;

/**
 * Unlike Amazon's class, this one carries no request id and has no getRequestId.
 */
public final class ProductDataResponse {

    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestStatus requestStatus;
    private final Set<String> unavailableSkus;
    private final Map<String, Product> productData;

    public ProductDataResponse(RequestStatus requestStatus, Set<String> unavailableSkus, Map<String, Product> productData) {
        this.requestStatus = requestStatus;
        this.unavailableSkus = unavailableSkus;
        this.productData = productData;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public Set<String> getUnavailableSkus() {
        return unavailableSkus;
    }

    public Map<String, Product> getProductData() {
        return productData;
    }
}
