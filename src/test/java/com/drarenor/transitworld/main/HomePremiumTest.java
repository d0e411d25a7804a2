/*
 * Exercises the Go-Pro purchase on the home screen for each of two billing stores. Each test first
 * taps Go-Pro without a paid purchase and checks the free state. It then arranges a paid purchase,
 * taps again, and checks that the premium flag is stored, that the ad container and button are
 * gone, and that the drawer menu no longer offers premium.
 */
package com.drarenor.transitworld.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.amazon.device.iap.PurchasingService;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.drarenor.transitworld.jaipur.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The premium purchase from the home screen's Go-Pro button, on Google Play and on Amazon. */
@RunWith(RobolectricTestRunner.class)
public class HomePremiumTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Sets the install time to six minutes ago and the session count to at least five, so the free
     * screen shows its ad container and Go-Pro button.
     */
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        HomeScreen.pastAdGates();
    }

    @Test
    public void goProOnGooglePlayUnlocksPremiumOnlyWhenPaid() {
        HomeActivity home = open();
        goPro(home);
        assertFree(home, "jaipur_transit_no_ads");

        // Makes the next purchase flow report PURCHASED; the first goPro above ran without this
        // and left the app free.
        BillingClient.payNextPurchase(Purchase.PurchaseState.PURCHASED);
        goPro(home);
        assertPremium(home, "jaipur_transit_no_ads");
    }

    @Test
    public void goProOnAmazonUnlocksPremiumOnlyWhenPaid() {
        // Setting this installer package makes the app use the Amazon billing path, whose SKU ends
        // in _amzn.
        context.getPackageManager().setInstallerPackageName(context.getPackageName(), "com.amazon.venezia");
        HomeActivity home = open();
        goPro(home);
        assertFree(home, "jaipur_transit_no_ads_amzn");

        PurchasingService.payNextPurchase();
        goPro(home);
        assertPremium(home, "jaipur_transit_no_ads_amzn");
    }

    /** The store answers after the first resume; the second resume reads the product details it kept. */
    private static HomeActivity open() {
        // Opened in offline mode, then paused and resumed so the store's product details, which
        // arrive after the first resume, are read on the second.
        ActivityController<HomeActivity> controller = HomeScreen.start(false);
        controller.pause().resume();
        HomeScreen.idle();
        return controller.get();
    }

    /** Taps Go-Pro: the purchase dialog shows the product, and going on launches the store's flow. */
    private static void goPro(HomeActivity home) {
        home.findViewById(R.id.goProButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("No Ads", ((TextView) dialog.findViewById(android.R.id.title)).getText().toString());
        // button1 is the dialog's positive button; the idle below lets the store flow finish
        // before any checks run.
        dialog.findViewById(android.R.id.button1).performClick();
        HomeScreen.idle();
    }

    private void assertFree(HomeActivity home, String sku) {
        // The default here is true, so the check passes only when the SKU is stored as false, not
        // when it is missing.
        assertFalse(context.getSharedPreferences("ELTARIA_BILLING", 0).getBoolean(sku, true));
        assertEquals(View.VISIBLE, home.findViewById(R.id.adViewContainer).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.goProButton).getVisibility());
    }

    private void assertPremium(HomeActivity home, String sku) {
        // The default here is false, so the SKU must be stored as true.
        assertTrue(context.getSharedPreferences("ELTARIA_BILLING", 0).getBoolean(sku, false));
        assertEquals(View.GONE, home.findViewById(R.id.adViewContainer).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.goProButton).getVisibility());
        ((DrawerLayout) home.findViewById(R.id.drawerLayout)).openDrawer(Gravity.START, false);
        HomeScreen.idle();
        ListAdapter menu = ((ListView) home.findViewById(R.id.navList)).getAdapter();
        // The drawer must hold exactly the premium list of city menus, and none of its items may
        // be the Go Premium entry.
        assertEquals(MenuItem.getCityMenus(true).size(), menu.getCount());
        for (int i = 0; i < menu.getCount(); i++) assertTrue(menu.getItem(i) != MenuItem.MENU_GO_PREMIUM);
    }
}
