/*
 * Carries a product's id, title, price and description as plain strings, built either from live
 * store details or from the cached preferences in PurchaseHelper2.
 */
package com.billing;

public class SkuDetail {

    private String skuId;
    private String title;
    private String price;
    private String description;

    /**
     * Constructor
     * @param skuId Product Id
     * @param title Product title
     * @param price Product price
     * @param description Product desc
     */
    public SkuDetail(String skuId, String title, String price,String description) {
        this.skuId = skuId;
        this.title = title;
        this.price = price;
        this.description = description;
    }

    public String getSkuId() {
        return skuId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "SkuDetailForAd{" +
                "skuId='" + skuId + '\'' +
                ", skuTitle='" + title + '\'' +
                ", skuPrice='" + price + '\'' +
                ", skuDesc='" + description + '\'' +
                '}';
    }

    /**
     * Title and price must both be non-null and non-empty, and the description is not checked; for
     * example, cached title "Premium" with an empty price is invalid.
     */
    public boolean isValid() {
        return !(null == title || title.isEmpty() || null == price || price.isEmpty());
    }
}
