// Stand-in for Amazon In-App Purchasing (com.amazon.device.iap), which needs the Amazon Appstore.
package com.amazon.device.iap.model;

import java.util.Date;

/**
 * Unlike Amazon's Receipt: no product type, cancel date or isCanceled.
 */
public final class Receipt {

    private final String sku;
    private final String receiptId;
    private final Date purchaseDate;

    public Receipt(String sku, String receiptId, Date purchaseDate) {
        this.sku = sku;
        this.receiptId = receiptId;
        this.purchaseDate = purchaseDate;
    }

    public String getSku() {
        return sku;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public Date getPurchaseDate() {
        return purchaseDate;
    }
}
