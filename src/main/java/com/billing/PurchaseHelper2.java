/*
 * Wraps the Play Billing client for one in-app product and mirrors results into the
 * "ELTARIA_BILLING" shared preferences and a PurchaseListener. Construction connects at once, and
 * a successful setup queries the product's details and the purchases already owned. Ownership is
 * stored as one boolean per SKU, and title, price and description as prefixed strings. Public
 * queries go through whenConnected, which either runs the work now or reconnects first. Buying
 * goes from launchPurchase's dialog to startPurchase and launchPurchaseFlow, and the results come
 * back through handlePurchaseUpdate, which acknowledges and records each completed purchase.
 */
package com.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.eltaria.widgets.SweetAlert.SweetAlertDialog;
import com.drarenor.transitworld.jaipur.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PurchaseHelper2 {

    private Context context;
    private String sku;
    private String TAG = "PurchaseHelper";

    private BillingClient billingClient;

    /**
     * Set only when setup returns code 0 and cleared on disconnect; whenConnected reads it to
     * choose between running work now and reconnecting first.
     */
    private boolean connected;
    private PurchaseListener listener;
    /**
     * Stored only on a successful setup, so once assigned it holds 0; queryAfterConnect passes it
     * to onError.
     */
    private int responseCode;
    private SharedPreferences prefs;
    /**
     * Shared editor that each writing method reassigns from prefs before use.
     */
    private SharedPreferences.Editor editor;

    /**
     * Constructor
     * @param context Context
     * @param sku Product Id
     * @param listener Listener
     */
    public PurchaseHelper2(Context context, String sku, PurchaseListener listener) {
        this.context = context;
        this.sku = sku;
        // This is the same file PurchaseUtils reads, so the flags written here drive its
        // isPurchased and canPurchase answers.
        prefs = context.getSharedPreferences("ELTARIA_BILLING", Context.MODE_PRIVATE);
        // Results of purchase flows started on this client arrive in handlePurchaseUpdate.
        billingClient = BillingClient
                .newBuilder(context)
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener())
                .build();
        this.listener = listener;
        // The listener is assigned before connecting, so the setup callback can reach it.
        startConnection(createQueryRunnable(sku));
    }

    /**
     * Start Connection
     * @param runnable Runnable
     */
    private void startConnection(final Runnable runnable) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "onBillingSetupFinished: " + billingResult.getResponseCode());
                int responseCode = billingResult.getResponseCode();
                switch (responseCode) {
                    // Only code 0 (OK) marks the client connected and runs the pending work; any
                    // other code drops the runnable without a callback.
                    case 0:
                        connected = true;
                        PurchaseHelper2.this.responseCode = responseCode;
                        if (runnable != null) {
                            runnable.run();
                        }
                        break;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                PurchaseHelper2.this.connected = false;
                Log.d(TAG, "onBillingServiceDisconnected: ");
            }
        });
    }

    private Runnable createQueryRunnable(final String sku) {
        return () -> queryAfterConnect(sku);
    }

    /**
     * Search after connect
     */
    private void queryAfterConnect(String sku) {
        // Reports the stored setup code before any query result; on this path it is always 0.
        if (listener != null) {
            listener.onError(responseCode);
        }
        // Both calls pass through whenConnected, which runs them directly because the connected
        // flag is already set when this runs.
        querySkuDetails(new ArrayList<>(Collections.singletonList(sku)), "inapp");
        checkPurchase("inapp", sku);
    }

    /**
     * Check purchase
     * @param skuType Product Type
     * @param sku Product Id
     */
    public void checkPurchase(final String skuType, final String sku) {
        whenConnected(() -> loadPurchases(skuType, sku));
    }

    /**
     * Load Purchases
     * @param skuType Product Type
     * @param sku Product Id
     */
    private void loadPurchases(String skuType, String sku) {
        // queryPurchases returns synchronously from the client's cached purchase list for the
        // given type.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(skuType);
        // With no listener nothing below runs, so no preferences are written either.
        if (listener != null) {
            editor = prefs.edit();
            // Seeds a false flag on first run, so canPurchase reports the SKU as present even
            // before anything is bought.
            if (!prefs.contains(sku)) {
                editor.putBoolean(sku, false).apply();
            }
            List<PurchasedItem> purchasedItems = new ArrayList<>();
            List<Purchase> purchases = purchasesResult.getPurchasesList();
            if (purchases != null && purchases.size() > 0) {
                for (Purchase p : purchases) {
                    // Pending purchases are skipped, which leaves their stored flag unchanged
                    // until they complete.
                    if (p.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        continue;
                    }
                    acknowledgeIfNeeded(p);
                    editor.putBoolean(p.getSku(), true).apply();
                    Log.d("getPurchasedItems:", p.getSku());
                    purchasedItems.add(new PurchasedItem(p.getOrderId(), p.getSku(), 0, p.getPurchaseTime()));
                }
                editor.apply();
            }
            // Fires even when the list is empty, so listeners always get a loaded signal after a
            // successful query.
            listener.onPurchasedItemsLoaded(purchasedItems);
        }
    }

    /**
     * Query Sku details
     * @param skus Product Id's
     * @param skuType Product Type
     */
    public void querySkuDetails(final List<String> skus, final String skuType) {
        whenConnected(() -> requestSkuDetails(skuType, skus));
    }

    /**
     * Request Sku details
     * @param skuType Product Type
     * @param skus Product Id
     */
    private void requestSkuDetails(String skuType, List skus) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setType(skuType)
                .setSkusList(skus)
                .build();
        // The answer arrives asynchronously in handleSkuDetails.
        billingClient.querySkuDetailsAsync(params, (result, details) -> handleSkuDetails(result,details));
    }

    /**
     * Handle Sku details
     * @param result Billing Result
     * @param details Product details
     */
    private void handleSkuDetails(BillingResult result, List details) {
        Log.d(TAG, "getSkuDetails: " + result);
        // A non-zero code or a null list produces no listener callback at all.
        if (result.getResponseCode() == 0 && details != null) {
            List<SkuDetail> skuDetails = new ArrayList<>();
            for (Object skuDetailObject : details) {
                SkuDetails skuDetail = (SkuDetails) skuDetailObject;
                skuDetails.add(new SkuDetail(skuDetail.getSku(), skuDetail.getTitle(), skuDetail.getPrice(), skuDetail.getDescription()));
                editor = prefs.edit();
                // Writes back the SKU's current flag (false if absent), so the key exists after
                // details load without changing a stored purchase.
                editor.putBoolean(skuDetail.getSku(),context.getSharedPreferences("ELTARIA_BILLING", Context.MODE_PRIVATE).getBoolean(skuDetail.getSku(),false));
                editor.putString("ELTARIA_DESC_" + skuDetail.getSku(), skuDetail.getDescription());
                // Keeps only the part of the title before " ("
                editor.putString("ELTARIA_TITLE_" + skuDetail.getSku(), skuDetail.getTitle().split(" \\(")[0]);
                editor.putString("ELTARIA_PRICE_" + skuDetail.getSku(), skuDetail.getPrice());
                editor.apply();
            }
            // When the store knows no such product, the resource SKU from PurchaseUtils is still
            // seeded false so the key exists.
            if(details.isEmpty()){
                String sku = PurchaseUtils.getSku(context);
                if (!prefs.contains(PurchaseUtils.getSku(context))) {
                    editor = prefs.edit();
                    editor.putBoolean(sku, false).apply();
                }
            }
            if (listener != null) {
                // The list may be empty here, when the store returned no details.
                listener.onSkuDetailsLoaded(skuDetails);
            }
        }
    }

    /**
     * Confirming dismisses the dialog and starts the purchase for the detail's SKU; cancelling
     * only dismisses it.
     */
    public void launchPurchase(Activity activity, SkuDetail skuDetail) {
        new SweetAlertDialog(context, 4)
                .setCustomImage(R.drawable.eltaria_premium)
                .setTitleText(skuDetail.getTitle())
                .setContentText(skuDetail.getDescription())
                .setConfirmText(context.getString(R.string.iap_dialog_get_it))
                .setConfirmClickListener(sweetAlertDialog -> {
                    sweetAlertDialog.dismissAlert();
                    startPurchase(activity, "inapp", skuDetail.getSkuId());
                })
                .setCancelText(context.getString(R.string.rating_dialog_maybe_later))
                .setCancelClickListener(sweetAlertDialog -> sweetAlertDialog.dismissAlert())
                .show();
    }

    /**
     * Built from cached preferences. For example, a SKU seeded false by loadPurchases before its
     * details arrive has an empty title, fails isValid and yields null, and no query is sent
     * because the key already exists.
     */
    public SkuDetail getSkuDetail(String sku) {
        if (prefs.contains(sku)) {
            SkuDetail skuDetail = new SkuDetail(sku,
                    prefs.getString("ELTARIA_TITLE_" + sku, ""),
                    prefs.getString("ELTARIA_PRICE_" + sku, ""),
                    prefs.getString("ELTARIA_DESC_" + sku, ""));
            if (skuDetail.isValid()) {
                return skuDetail;
            }
        } else {
            // The query fills the cache for a later call; this call still returns null.
            querySkuDetails(new ArrayList<>(Collections.singletonList(sku)), "inapp");
        }
        return null;
    }

    /**
     * Launch Purchase
     * @param activity Activity
     * @param skuType Product Type
     * @param sku Product Id
     */
    public void startPurchase(Activity activity, String skuType, String sku) {
        // When the client is not ready, a new client is built from the activity and replaces the
        // field, and the connected flag is left as it was.
        if (billingClient.isReady()) {
            launchPurchaseFlow(activity, sku);
        } else {
            billingClient = BillingClient
                    .newBuilder(activity)
                    .enablePendingPurchases()
                    .setListener(purchasesUpdatedListener())
                    .build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    int responseCode = result.getResponseCode();
                    if (responseCode == 0) {
                        launchPurchaseFlow(activity, sku);
                    } else {
                        // Any non-zero setup code only shows a toast with the library's debug
                        // message.
                        Toast.makeText(activity, "Error " + result.getDebugMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }
    }

    private void launchPurchaseFlow(Activity activity, String sku) {
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList)
                .setType("inapp");
        // Details are fetched again because BillingFlowParams takes a SkuDetails object from the
        // library, not the cached strings.
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {

                if (billingResult.getResponseCode() == 0) {
                    if (list != null && list.size() > 0) {
                        // Only the first entry is used, matching the single SKU requested.
                        BillingFlowParams billingParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(list.get(0))
                                .build();
                        PurchaseHelper2.this.billingClient.launchBillingFlow(activity, billingParams);
                    } else {
                        Toast.makeText(activity, "Purchase Item not Found",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, " Error " + billingResult.getDebugMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    private PurchasesUpdatedListener purchasesUpdatedListener() {
        return (result, purchases) -> handlePurchaseUpdate(result,purchases);
    }

    /**
     * Handle Purchase Updates
     * @param result Billing Result
     * @param purchases Purchases
     */
    private void handlePurchaseUpdate(BillingResult result, List purchases) {
        List<PurchasedItem> purchasedItems = new ArrayList<>();
        // A null or empty list skips preferences entirely and leaves purchasedItems empty.
        if (purchases != null && purchases.size() > 0) {
            editor = prefs.edit();
            for (Object p : purchases) {
                Purchase purchase = (Purchase) p;
                // Pending purchases are neither acknowledged nor flagged here.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }
                acknowledgeIfNeeded(purchase);
                editor.putBoolean(purchase.getSku(), true).apply();
                purchasedItems.add(new PurchasedItem(purchase.getOrderId(),
                        purchase.getSku(),
                        0,
                        purchase.getPurchaseTime()));
            }
            if (purchases.size() == 0) {
                editor.putBoolean(this.sku, false).apply();
            }
            editor.apply();
        }
        if (listener != null) {
            // Called for every result, errors included; an empty item list is passed as null, so
            // listeners must handle null.
            listener.onPurchasesUpdated(result.getResponseCode(), purchasedItems.isEmpty() ? null : purchasedItems);
        }
    }

    /**
     * Acknowledge a completed purchase
     * @param purchase Purchase
     */
    private void acknowledgeIfNeeded(Purchase purchase) {
        // The acknowledgement runs asynchronously and its result is only logged; a purchase still
        // unacknowledged is acknowledged again the next time loadPurchases or an update sees it.
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.acknowledgePurchase(params, billingResult ->
                    Log.d(TAG, "acknowledgePurchase: " + billingResult.getResponseCode()));
        }
    }

    /**
     * When Connected
     */
    private void whenConnected(Runnable runnable) {
        // The flag reflects only the last setup and disconnect callbacks, not
        // billingClient.isReady.
        if (connected) {
            runnable.run();
        } else {
            startConnection(runnable);
        }
    }
}
