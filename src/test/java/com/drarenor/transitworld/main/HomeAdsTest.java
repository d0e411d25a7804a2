package com.drarenor.transitworld.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.billing.PurchaseUtils;
import com.drarenor.transitworld.jaipur.R;
import com.eltaria.adnetwork.InterstitialAds;
import com.eltaria.adnetwork.action.AdClickAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** The ads of the home screen and the route planner: every ad network answers no fill, so the house ads show. */
@RunWith(RobolectricTestRunner.class)
public class HomeAdsTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        HomeScreen.pastAdGates();
    }

    /** Both screens end at the house banner with the ad server's app; back from the planner the house interstitial shows full screen. */
    @Test
    public void houseBannerOnBothScreensAndInterstitialAfterThePlanner() {
        ActivityController<HomeActivity> controller = HomeScreen.start(false);
        HomeActivity home = controller.get();
        houseBanner(home);
        assertTrue(AdClickAction.buildAdUrl(home).contains("city=Jaipur&country=IN&")); // from the IP lookup

        Intent plan = openPlanner(home);
        // Home is paused and stopped as it would be while the planner covers it.
        controller.pause().stop();
        ActivityController<RoutePlannerActivity> planner = Robolectric.buildActivity(RoutePlannerActivity.class, plan).setup();
        houseBanner(planner.get());
        planner.pause().stop().destroy();
        // Restart, result, then resume: the order Android uses when a started-for-result screen
        // returns.
        controller.restart();
        // RESULT_CANCELED is what the planner returns when left with back.
        shadowOf(home).receiveResult(plan, Activity.RESULT_CANCELED, null);
        controller.resume();

        // Built from the intent home started after the planner's result.
        Activity ad = Robolectric.buildActivity(InterstitialAds.InterstitialActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Delhi Transit", text(ad, R.id.interstitial_title));
        ad.findViewById(R.id.interstitial_close).performClick();
        assertTrue(ad.isFinishing());
    }

    /** A city name with a space still asks the ad server for the country's apps. */
    @Test
    public void houseBannerForAUserInACityWithASpaceInItsName() {
        // commit writes synchronously, so the stored city and country are in place before home
        // starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("ELTARIA_AD_PREF", 0).edit()
                .putString("ELTARIA_USER_CITY", "New Delhi").putString("ELTARIA_USER_COUNTRY", "IN").commit();
        houseBanner(HomeScreen.start(false).get());
    }

    @Test
    public void plannerShowsTheHouseBannerAgainWhenOpenedASecondTime() {
        HomeActivity home = HomeScreen.start(false).get();
        Intent plan = openPlanner(home);
        // Same intent twice; the second planner is a new instance built after the first was
        // destroyed.
        for (int time = 0; time < 2; time++) {
            ActivityController<RoutePlannerActivity> planner = Robolectric.buildActivity(RoutePlannerActivity.class, plan).setup();
            houseBanner(planner.get());
            planner.pause().stop().destroy();
        }
    }

    /** The premium tile drawn on resume starts the purchase; once it is paid, no ad loads on either screen. */
    @Test
    public void premiumTileStartsThePurchaseAndWithPremiumNoAdLoads() {
        ActivityController<HomeActivity> controller = HomeScreen.start(false);
        // Per the test's doc, the premium tile appears only after a resume.
        controller.pause().resume();
        HomeActivity home = controller.get();
        assertEquals(home.getString(R.string.premium_title), text(home, R.id.banner_title));
        // Set before the tap, so the purchase it starts completes as PURCHASED.
        BillingClient.payNextPurchase(Purchase.PurchaseState.PURCHASED);
        home.findViewById(R.id.banner_container).performClick();
        HomeScreen.idle();
        assertTrue(PurchaseUtils.isPurchased(home, PurchaseUtils.getSku(home)));
        // Destroyed and started afresh, so the premium state is read by a new instance.
        controller.pause().stop().destroy();

        home = HomeScreen.start(false).get();
        assertEquals(View.GONE, home.findViewById(R.id.adViewContainer).getVisibility());
        assertEquals("", text(home, R.id.banner_title));
        RoutePlannerActivity planner = Robolectric.buildActivity(RoutePlannerActivity.class, openPlanner(home)).setup().get();
        HomeScreen.idle();
        assertEquals(View.GONE, planner.findViewById(R.id.adViewContainer).getVisibility());
        assertEquals("", text(planner, R.id.banner_title));
    }

    /** Waits for the chain to reach the house banner, which shows the server's first app; a tap opens its store page. */
    private static void houseBanner(Activity screen) {
        ImageView icon = screen.findViewById(R.id.banner_icon);
        // If the wait ends without both conditions met, the title assertion below fails.
        HomeScreen.idleUntil(() -> icon.getDrawable() != null && text(screen, R.id.banner_title).equals("Delhi Transit"));
        assertEquals("Delhi Transit", text(screen, R.id.banner_title));
        assertTrue(screen.findViewById(R.id.banner_view).isShown());
        screen.findViewById(R.id.banner_container).performClick();
        // The store page is started through the application, so it is read from the application's
        // shadow.
        Intent store = shadowOf(screen.getApplication()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.drarenor.transitworld.delhi", store.getDataString());
    }

    /** The route planner button of the home screen's menu. */
    private static Intent openPlanner(HomeActivity home) {
        shadowOf(home).clickMenuItem(R.id.routePlannerButton);
        // The planner is started for a result; its intent is reused to build the planner here.
        return shadowOf(home).getNextStartedActivityForResult().intent;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
