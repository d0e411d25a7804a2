/*
 * Static helpers over the ELTARIA_BILLING preferences that PurchaseHelper2 fills; getSku picks the
 * product id resource by install source.
 */
package com.billing;

import android.content.Context;

import com.eltaria.utils.AppHelper;
import com.drarenor.transitworld.jaipur.R;

public class PurchaseUtils {

    public static String getSku(Context context) {
        return AppHelper.isInstalledFromAmazon(context) ? context.getString(R.string.iap_sku_amzn) : context.getString(R.string.iap_sku_google);
    }

    public static boolean isPurchased(Context context, String sku) {
        // A SKU never seen reads as false.
        return context.getSharedPreferences("ELTARIA_BILLING", Context.MODE_PRIVATE).getBoolean(sku, false);
    }

    public static boolean canPurchase(Context context, String sku) {
        // True once the key has been seeded or set, whether its value is true or false.
        return context.getSharedPreferences("ELTARIA_BILLING", Context.MODE_PRIVATE).contains(sku);
    }
}
