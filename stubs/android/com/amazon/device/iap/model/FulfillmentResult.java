// Stand-in for Amazon In-App Purchasing (com.amazon.device.iap), which needs the Amazon Appstore.
package com.amazon.device.iap.model;

/**
 * Only FULFILLED here. The Amazon enum also has UNAVAILABLE.
 */
public enum FulfillmentResult {
    FULFILLED
}
