/*
 * Wraps the Amazon Appstore in-app purchasing service. The object registers itself as the
 * service's listener, sends product, user and purchase-history requests, and receives each answer
 * later in the on...Response callbacks. Product titles, prices, descriptions and a per-SKU owned
 * flag are cached in the private ELTARIA_BILLING preferences, so getSkuDetail can answer from
 * storage and sends a request only on a miss. A successful user-data or product-data response sets
 * userState to 0, which purchaseProduct needs before it calls the service. Purchase results and
 * restored receipts are marked owned, reported as fulfilled and passed on to the PurchaseListener.
 */
package com.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.eltaria.widgets.SweetAlert.SweetAlertDialog;
import com.drarenor.transitworld.jaipur.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * In-App purchase helping class.
 */
public class PurchaseHelper implements PurchasingListener {

    private String logTag = "PurchaseHelper";
    /**
     * SKUs sent as one set with each refresh().
     */
    private List<String> skus;
    private Context context;
    private SharedPreferences prefs;
    /**
     * Shared by the product-data, receipt and purchase-update handlers; handleReceipt reuses
     * whichever editor was created last.
     */
    private SharedPreferences.Editor editor;
    /**
     * Set to 0 once a user-data or product-data response succeeds. It is -1 at start and after
     * such a request fails or is not supported. runWhenReady checks it.
     */
    private int userState;
    private PurchaseListener callback;

    public PurchaseHelper(Context context, List<String> skus, PurchaseListener callback) {
        this.context = context;
        this.skus = skus;
        // Cache keys per SKU: the SKU itself holds the owned flag, and ELTARIA_TITLE_,
        // ELTARIA_PRICE_ or ELTARIA_DESC_ followed by the SKU hold the product strings.
        this.prefs = context.getSharedPreferences("ELTARIA_BILLING", Context.MODE_PRIVATE);
        this.userState = -1;
        this.callback = callback;
    }

    /**
     * Register event listener
     */
    public void register() {
        // Responses to every PurchasingService request go to this listener, so it is registered
        // before refresh() or a purchase.
        PurchasingService.registerListener(context, this);
    }

    /**
     * Request purchase updates, user data and product data
     */
    public void refresh() {
        // true asks for the whole receipt history from the start rather than only changes since
        // the last call; onPurchaseUpdatesResponse fetches any further pages.
        PurchasingService.getPurchaseUpdates(true);
        PurchasingService.getUserData();
        PurchasingService.getProductData(new HashSet<>(skus));
    }

    /**
     * Get product information
     *
     * @param sku SKU corresponding to the product
     * @return the product info
     */
    public SkuDetail getSkuDetail(String sku) {
        // The SKU key exists only after onProductDataResponse or a receipt has written it. Missing
        // strings default to empty, and the result is returned only when SkuDetail.isValid()
        // accepts it; otherwise the method returns null.
        if (prefs.contains(sku)) {
            SkuDetail product = new SkuDetail(sku,
                    prefs.getString("ELTARIA_TITLE_" + sku, ""),
                    prefs.getString("ELTARIA_PRICE_" + sku, ""),
                    prefs.getString("ELTARIA_DESC_" + sku, ""));
            if (product.isValid())
                return product;
        } else {
            // On a miss the method still returns null. The data arrives later in
            // onProductDataResponse, which caches it and fires onSkuDetailsLoaded, so a later call
            // can succeed.
            PurchasingService.getProductData(new HashSet<>(Collections.singletonList(sku)));
        }
        return null;
    }

    /**
     * Show purchase dialog
     *
     * @param context the context the dialog is shown in
     * @param sku     the product to buy
     */
    public void launchPurchase(Context context, final SkuDetail sku) {
        // Confirm dismisses the dialog and starts the purchase of this SKU; cancel only dismisses
        // it.
        new SweetAlertDialog(context, 4)
                .setCustomImage(R.drawable.eltaria_premium)
                .setTitleText(sku.getTitle())
                .setContentText(sku.getDescription())
                .setConfirmText(context.getString(R.string.iap_dialog_get_it))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissAlert();
                        purchaseProduct(sku.getSkuId());
                    }
                })
                .setCancelText(context.getString(R.string.rating_dialog_maybe_later))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissAlert();
                    }
                })
                .show();
    }

    /**
     * Initiate the in-app purchase
     *
     * @param sku the product's SKU
     */
    public void purchaseProduct(final String sku) {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                PurchasingService.purchase(sku);
            }
        });
    }

    private void runWhenReady(Runnable job) {
        // The job runs only when userState is 0. In any other state the listener is registered
        // again and this job is not run, so a purchase needs an earlier successful user-data or
        // product-data response.
        if (userState == 0)
            job.run();
        else
            register();
    }

    /**
     * Handle the user data response
     */
    @Override
    public void onUserDataResponse(final UserDataResponse response) {
        logDebug("onGetUserDataResponse: requestId (" + response.getRequestId()
                + ") userIdRequestStatus: "
                + response.getRequestStatus() + ")");

        final UserDataResponse.RequestStatus status = response.getRequestStatus();

        switch (status) {
            case SUCCESSFUL:
                // A successful user lookup marks the helper ready for purchases.
                userState = 0;
                logDebug("onUserDataResponse: get user id (" + response.getUserData().getUserId()
                        + ", marketplace (" + response.getUserData().getMarketplace() + ") ");
                break;

            case FAILED:
            case NOT_SUPPORTED:
                // Back to not ready, so purchaseProduct does not reach the service until a later
                // success.
                userState = -1;
                logDebug("onUserDataResponse failed, status code is " + status);
                break;
        }
    }

    /**
     * Handle information about available items
     */
    @Override
    public void onProductDataResponse(final ProductDataResponse response) {
        final ProductDataResponse.RequestStatus status = response.getRequestStatus();
        logDebug("onProductDataResponse: RequestStatus (" + status + ")");

        switch (status) {
            case SUCCESSFUL:
                // A product-data success also allows purchases, even without a user-data response.
                userState = 0; // connection was good
                logDebug("onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");
                logDebug("onProductDataResponse: " + response.getUnavailableSkus().size() + " unavailable skus");

                final Map<String, Product> products = response.getProductData();
                logDebug("onProductDataResponse productData : " + products.size());
                List<SkuDetail> skuDetails = new ArrayList<>();
                for (Map.Entry<String, Product> entry : products.entrySet()) {
                    String key = entry.getKey();
                    Product product = entry.getValue();
                    skuDetails.add(new SkuDetail(entry.getKey(), product.getTitle(), product.getPrice(), product.getDescription()));

                    logDebug("AvailableItems: " + product.getSku());

                    // save to private storage
                    editor = prefs.edit();
                    // Rewrites the current owned flag, defaulting to false, so a product refresh
                    // never clears a purchase. It also creates the key that getSkuDetail checks
                    // with contains().
                    editor.putBoolean(product.getSku(), context.getSharedPreferences("ELTARIA_BILLING", Context.MODE_PRIVATE).getBoolean(product.getSku(), false));
                    editor.putString("ELTARIA_DESC_" + key, product.getDescription());
                    editor.putString("ELTARIA_TITLE_" + key, product.getTitle());
                    editor.putString("ELTARIA_PRICE_" + key, product.getPrice());
                    editor.apply();
                }
                if (callback != null) {
                    // Called once per response with every SKU the store returned; SKUs listed as
                    // unavailable are not included.
                    callback.onSkuDetailsLoaded(skuDetails);
                }

                break;

            case FAILED:
            case NOT_SUPPORTED:
                userState = -1;
                logDebug("onProductDataResponse: failed, should retry request");
                break;
        }
    }

    /**
     * Handle the result of a purchase
     */
    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        final String requestId = response.getRequestId().toString();
        final String userId = response.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = response.getRequestStatus();

        Log.d(logTag, "onPurchaseResponse: requestId (" + requestId
                + ") userId (" + userId
                + ") purchaseRequestStatus (" + status + ")");

        // Result codes sent to the listener: 0 with the item through handleReceipt, -2 for an
        // unknown SKU, and -1 for a failed or unsupported request.
        switch (status) {
            case SUCCESSFUL:
            case ALREADY_PURCHASED:
                // An already owned SKU is handled like a new purchase, so the local flag and the
                // listener still get the receipt.
                handleReceipt(response.getReceipt());
                break;

            case INVALID_SKU:
                callback.onPurchasesUpdated(-2, null);
                logDebug("onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.");
                break;

            case FAILED:
            case NOT_SUPPORTED:
                logDebug("onPurchaseResponse: failed so remove purchase request from local storage");
                callback.onPurchasesUpdated(-1, null);
                break;
        }
    }

    private void handleReceipt(final Receipt receipt) {
        if (editor == null) {
            editor = prefs.edit();
        }
        // Marks the SKU owned in the cache before the store is told and the listener is called.
        editor.putBoolean(receipt.getSku(), true);
        editor.apply();

        PurchasedItem purchase = new PurchasedItem(receipt.getReceiptId(), receipt.getSku(), 0, receipt.getPurchaseDate().getTime());
        // Reports the receipt to the Appstore as fulfilled.
        PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);

        callback.onPurchasesUpdated(0, Collections.singletonList(purchase));
    }

    /**
     * Handle all previous purchases
     */
    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
        logDebug("onPurchaseUpdatesResponse: requestId (" + response.getRequestId()
                + ") purchaseUpdatesResponseStatus ("
                + response.getRequestStatus()
                + ") userId (" + response.getUserData().getUserId() + ")");

        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            case SUCCESSFUL:
                editor = prefs.edit();
                List<PurchasedItem> purchasedItems = new ArrayList<>();
                for (final Receipt receipt : response.getReceipts()) {
                    editor.putBoolean(receipt.getSku(), true).apply();
                    PurchasedItem purchase = new PurchasedItem(receipt.getReceiptId(), receipt.getSku(), 0, receipt.getPurchaseDate().getTime());
                    logDebug("PurchasedItem: " + receipt.getSku());
                    purchasedItems.add(purchase);
                    // Each restored receipt is also reported fulfilled, the same as a new
                    // purchase.
                    PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                }
                editor.apply();
                // Called once per page, so a listener can receive several lists for one refresh.
                callback.onPurchasedItemsLoaded(purchasedItems);
                if (response.hasMore()) {
                    // false continues from where the last page ended; the next page returns
                    // through this same method.
                    PurchasingService.getPurchaseUpdates(false);
                }
                break;

            case FAILED:
            case NOT_SUPPORTED:
                // On failure nothing is cached and the listener is not called.
                logDebug("onPurchaseUpdatesResponse: failed, should retry request");
                break;
        }
    }

    private void logDebug(String msg) {
        Log.d(logTag, msg);
    }
}
