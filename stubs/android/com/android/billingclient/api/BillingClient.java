// Stand-in for Google Play Billing (com.android.billingclient.api, billing 3.x), which needs the Play Store.
// This stand-in connects, lists every asked-for product with a price and answers every purchase
// cancelled (nothing owned, no purchase kept); only a test's call to payNextPurchase makes the next
// billing flow report a purchase. Answers come on the main looper, as Play's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    private static Integer nextPurchaseState;

    /** For tests only: the next billing flow ends paid, with a purchase in this Purchase.PurchaseState. */
    public static void payNextPurchase(int purchaseState) {
        nextPurchaseState = purchaseState;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        /**
         * Does nothing here, while Play's build() throws unless this was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String appName;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        this.listener = listener;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(0, ""));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>());
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku, "No Ads (" + appName + ")", "\u20b9149.00", "Removes all ads from the app."));
        }
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(0, ""), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Integer state = nextPurchaseState;
        nextPurchaseState = null;
        if (state == null) {
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(1, "User canceled"), null));
        } else {
            long time = System.currentTimeMillis();
            Purchase purchase = new Purchase(params.skuDetails.getSku(), state, "GPA.stand-in-" + time, time, "token-" + time);
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(0, ""), Collections.singletonList(purchase)));
        }
        return new BillingResult(0, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        // Succeeds without checking the token, unlike Play.
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(0, "")));
    }
}
