/*
 * Callbacks through which PurchaseHelper2 reports setup codes, purchase results, product details
 * and owned purchases.
 */
package com.billing;

import java.util.List;

public interface PurchaseListener {

    void onError(int errorCode);
    void onPurchasesUpdated(int responseCode,List<PurchasedItem> purchasedItems);
    void onSkuDetailsLoaded(List<SkuDetail> skuDetailList);
    void onPurchasedItemsLoaded(List<PurchasedItem> purchasedItems);
}
