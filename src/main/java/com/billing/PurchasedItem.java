/*
 * Holds one owned purchase as PurchaseHelper2 reports it: order id, SKU, a product type that the
 * shown callers always pass as 0, and the purchase time, which comes from Purchase.getPurchaseTime
 * in milliseconds since the epoch. The order id is kept but left out of toString.
 */
package com.billing;

public class PurchasedItem {

    private String sku;

    public String getSku() {
        return sku;
    }

    private String orderId;
    private String description;
    private int productType;

    private long purchaseDate;

    /**
     * Constructor
     * @param orderId Order Id
     * @param sku Product Id
     * @param productType Product Type
     * @param purchaseDate Purchase date
     */
    public PurchasedItem(String orderId, String sku, int productType,
                         long purchaseDate) {
        this.orderId = orderId;
        this.sku = sku;
        this.productType = productType;
        this.purchaseDate = purchaseDate;
    }

    @Override
    public String toString() {
        return "PurchasedItem{" +
                "sku='" + sku + '\'' +
                ", desc='" + description + '\'' +
                ", purchaseDate=" + purchaseDate +
                ", productType=" + productType +
                '}';
    }
}
