/*
 * Drives each store's premium purchase through its billing helper under Robolectric, and checks
 * through the listener and PurchaseUtils.isPurchased that premium is owned only after a completed
 * payment. The listener records only onPurchasesUpdated, into code and purchases, which the tests
 * read after idling the main looper. Each flow first confirms the helper's purchase dialog, then
 * uses payNextPurchase to set how the next purchase ends.
 */
package com.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.amazon.device.iap.PurchasingService;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

/** The premium purchase through the billing helpers, as HomeActivity drives them, on both stores. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Null until the first onPurchasesUpdated; each update overwrites both fields, so they hold
     * the latest one.
     */
    private Integer code;
    private List<PurchasedItem> purchases;

    private final PurchaseListener listener = new PurchaseListener() {
        public void onError(int errorCode) { }
        public void onSkuDetailsLoaded(List<SkuDetail> skuDetailList) { }
        public void onPurchasedItemsLoaded(List<PurchasedItem> purchasedItems) { }
        public void onPurchasesUpdated(int responseCode, List<PurchasedItem> purchasedItems) {
            code = responseCode;
            purchases = purchasedItems;
        }
    };

    /**
     * Idles the main looper five times in a row so queued work settles before the next assertion.
     */
    private static void idle() {
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows the helper's purchase dialog (checked against the store's listing) and goes on. */
    private static void confirm(String title) {
        // Reads the most recently shown dialog and finds its parts by the platform title, message
        // and positive-button ids; the press must close it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(android.R.id.title)).getText().toString());
        assertEquals("Removes all ads from the app.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.findViewById(android.R.id.button1).performClick();
        assertFalse(dialog.isShowing());
        idle();
    }

    @Test
    public void googlePlayPurchaseUnlocksOnlyWhenPaid() {
        String sku = PurchaseUtils.getSku(activity);
        assertEquals("jaipur_transit_no_ads", sku);
        PurchaseHelper2 helper = new PurchaseHelper2(activity, sku, listener);
        idle();
        assertTrue(PurchaseUtils.canPurchase(activity, sku));
        SkuDetail detail = helper.getSkuDetail(sku);
        // The listing has to be loaded during the idle above, or getSkuDetail has no detail with
        // the listed price.
        assertTrue(detail.toString().contains("skuPrice='\u20b9149.00'"));

        helper.launchPurchase(activity, detail);
        confirm("No Ads");
        assertEquals(1, (int) code); // the flow ran and the user did not pay
        assertFalse(PurchaseUtils.isPurchased(activity, sku));

        // After a pending payment the latest update carries no purchase list and the item is still
        // not owned.
        BillingClient.payNextPurchase(Purchase.PurchaseState.PENDING);
        helper.startPurchase(activity, "inapp", sku);
        idle();
        assertNull(purchases); // HomeActivity unlocks premium on code 0 with a purchase list
        assertFalse(PurchaseUtils.isPurchased(activity, sku));

        // Only a completed payment reports code 0 with the bought SKU first in the list and marks
        // it purchased.
        BillingClient.payNextPurchase(Purchase.PurchaseState.PURCHASED);
        helper.startPurchase(activity, "inapp", sku);
        idle();
        assertEquals(0, (int) code);
        assertEquals(sku, purchases.get(0).getSku());
        assertTrue(PurchaseUtils.isPurchased(activity, sku));
    }

    @Test
    public void amazonPurchaseUnlocksOnlyWhenPaid() {
        // With the Amazon store as installer, getSku must return the Amazon SKU.
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.amazon.venezia");
        String sku = PurchaseUtils.getSku(activity);
        assertEquals("jaipur_transit_no_ads_amzn", sku);
        PurchaseHelper helper = new PurchaseHelper(activity.getApplicationContext(), Collections.singletonList(sku), listener);
        // register and refresh come before the lookup, and the idle lets the listing arrive before
        // getSkuDetail.
        helper.register();
        helper.refresh();
        idle();
        SkuDetail detail = helper.getSkuDetail(sku);
        assertTrue(detail.toString().contains("skuPrice='\u20b9149.00'"));

        helper.launchPurchase(activity, detail);
        confirm("No Ads");
        // Confirming without a queued payment reports -1 here, where the Google Play flow reported
        // 1.
        assertEquals(-1, (int) code);
        assertFalse(PurchaseUtils.isPurchased(activity, sku));

        PurchasingService.payNextPurchase();
        helper.purchaseProduct(sku);
        idle();
        assertEquals(0, (int) code);
        assertTrue(PurchaseUtils.isPurchased(activity, sku));
    }
}
