// Stand-in for Google Play Billing (com.android.billingclient.api, billing 3.x), which needs the Play Store.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details);
}
