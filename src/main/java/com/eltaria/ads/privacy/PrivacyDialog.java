package com.eltaria.ads.privacy;

import android.app.Activity;
import android.view.View;

import com.eltaria.ads.util.AnalyticsTracker;

/**
 * The privacy dialog is the ads' consent dialog: privacy policy link, consent choice and, when
 * onPurchase is given, the ad-free purchase.
 */
public class PrivacyDialog {

    /**
     * A null onPurchase leaves the ad-free purchase out of the dialog, as the class comment
     * states.
     */
    public static void show(Activity activity, View.OnClickListener onPurchase) {
        AnalyticsTracker.showConsentDialog(activity, onPurchase);
    }
}
