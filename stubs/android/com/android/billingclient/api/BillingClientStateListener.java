// Stand-in for Google Play Billing (com.android.billingclient.api, billing 3.x), which needs the Play Store.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);
    void onBillingServiceDisconnected();
}
