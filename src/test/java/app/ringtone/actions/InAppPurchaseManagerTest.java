/*
 * Drives the main screen's Upgrade menu item under Robolectric and checks that the banner and the
 * upgrade item go away only once a purchase is recorded. The purchase comes through BillingClient,
 * or through PurchasingService when the installer is the Amazon store. Each test grants
 * permissions and sets up the MediaStore provider, then launches the screen with
 * RingtoneActionsTest.launchMainScreen and lets background work settle with idle(). Purchases are
 * switched on with setPurchasedForTest, and that static state is switched off again in tearDown so
 * one test's purchase never reaches the next. A pause and resume then checks that the purchase is
 * found again.
 */
package app.ringtone.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.amazon.device.iap.PurchasingService;
import com.android.billingclient.api.BillingClient;
import com.android.providers.media.MediaProvider;
import com.calterix.ringtonemanagerbyrvsharedv.Help;
import com.calterix.ringtonemanagerbyrvsharedv.R;
import com.calterix.ringtonemanagerbyrvsharedv.RingtoneManager;
import com.calterix.ringtonemanagerbyrvsharedv.services.MyApplication;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import app.data.db.NineRecord;
import app.purchase.ProductSku;

/** Job 20: Upgrade through the Play Billing and Amazon IAP stand-ins, which answer unpaid unless the test buys. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InAppPurchaseManagerTest.PlayServicesPresent.class)
public class InAppPurchaseManagerTest {

    /**
     * BillingClient SKU that the bought test marks as purchased; it must be the one the Play path
     * asks about, or that test's purchase would never reach the screen.
     */
    private static final String SKU = "com.example.ringtonemanager.item3";

    /** A device with Play services: Robolectric has none, so billing would never start. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /**
     * Set by start(); tests that read activity or controller must call start() first.
     */
    private ActivityController<RingtoneManager> controller;
    private RingtoneManager activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Runtime permissions are granted up front so the screen loads without asking;
        // write-settings is an app-op and is set on the next line.
        shadowOf(app).grantPermissions(BaseRingtoneActivity.ALL_PERMISSIONS);
        RingtoneActionsTest.allowWriteSettings(app, true);
        // Installs MediaProvider under the MediaStore authority so the screen's queries reach a
        // real provider, here with no songs in it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /** The stand-ins keep what a test bought in static fields: it goes with the test. */
    @After
    public void tearDown() {
        BillingClient.setPurchasedForTest(SKU, false);
        // Both purchase paths are reset whichever one the test used.
        PurchasingService.setPurchasedForTest(ProductSku.LEVEL2.getSku(), false);
    }

    private void start() {
        controller = RingtoneActionsTest.launchMainScreen(RuntimeEnvironment.getApplication());
        activity = controller.get();
        idle();
    }

    /** Lets the paging threads and the main looper run. */
    static void idle() {
        // 30 rounds of a 10 ms sleep followed by draining the main looper, about 300 ms in all;
        // the sleep gives worker threads time to post results, and each idle runs what they
        // posted.
        for (int i = 0; i < 30; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed, so a wait that was cut
                // short never counts as settled.
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    private void upgrade() {
        // Asserts the activity handled selecting the upgrade item, so a missing or ignored item
        // fails here instead of later.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.RV_Menu_Upgrade));
        idle();
    }

    private boolean upgradeShown() {
        // Fails clearly if the fourth tab has not created its menu item yet, rather than throwing
        // on isVisible.
        assertNotNull(activity.fourthTab.upgradeMenuItem);
        return activity.fourthTab.upgradeMenuItem.isVisible();
    }

    private boolean bannerShown() {
        // Only VISIBLE counts as shown; the bought tests check for GONE separately, so INVISIBLE
        // would fail both checks.
        return activity.findViewById(R.id.adView).getVisibility() == View.VISIBLE;
    }

    @Test
    public void unpaidUpgradeLeavesUpgradeItemAndBanner() {
        start();
        assertTrue(bannerShown());
        assertTrue(upgradeShown());

        // The purchase flow starts but nothing is marked bought, so after idle the ads state,
        // banner and item must all be unchanged.
        upgrade();

        assertFalse(activity.areAdsDisabled());
        assertTrue(bannerShown());
        assertTrue(upgradeShown());
    }

    @Test
    public void boughtThroughTheStandInRemovesBannerAndUpgrade() {
        start();
        upgrade();
        // Marked bought only after the flow has started; the idle that follows lets the purchase
        // update reach the activity.
        BillingClient.setPurchasedForTest(SKU, true);
        idle();

        assertTrue(activity.areAdsDisabled());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertFalse(upgradeShown());

        // the purchase is still found when the screen comes back
        controller.pause().resume();
        // Gives the purchase lookup after resume time to finish before the ads state is read.
        idle();
        assertTrue(activity.areAdsDisabled());
    }

    @Test
    public void aPurchaseStateChangeWhileAScreenIsShownLeavesItsNetworkReceiverPaired() {
        Application app = RuntimeEnvironment.getApplication();
        // Used only to ask which receivers are registered for connectivity changes.
        Intent connected = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // bought while an unpaid screen is shown: the receiver it registered still goes at stop
        ActivityController<Help> unpaid = Robolectric.buildActivity(Help.class).setup();
        // Paid state is switched while the screen is showing; the screen must still unregister its
        // networkReceiver on stop, which the receiver lookup confirms.
        unpaid.get().setAdsDisabled(true);
        unpaid.stop();
        assertFalse(shadowOf(app).getReceiversForIntent(connected).contains(unpaid.get().networkReceiver));

        // turned unpaid while a paid screen is shown: it registered nothing, and stops cleanly
        ActivityController<Help> paid = Robolectric.buildActivity(Help.class, new Intent()
                .putExtra("com.calterix.ringtonemanagerbyrvsharedv.transition", true)).setup();
        paid.get().setAdsDisabled(false);
        paid.stop();
    }

    @Test
    public void amazonInstallBuysThroughAmazonIapAndKeepsTheReceipt() {
        Application app = RuntimeEnvironment.getApplication();
        // With this installer package the app takes the PurchasingService path; BillingClient is
        // never marked bought here, so ads can only be disabled through Amazon.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.amazon.venezia");
        start();
        assertTrue(bannerShown());

        upgrade();
        // Starting the upgrade alone must not remove the banner.
        assertTrue(bannerShown());
        PurchasingService.setPurchasedForTest(ProductSku.LEVEL2.getSku(), true);
        idle();

        assertTrue(activity.areAdsDisabled());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertFalse(upgradeShown());
        // The purchase is also kept in the app's database; the record is found by these two keys
        // and its getSeventeen value must be -1.
        NineRecord receipt = ((MyApplication) app).getDatabase().getRingtoneDao()
                .findNineByKeys("stub-user", ProductSku.LEVEL2.getSku());
        assertNotNull(receipt);
        assertEquals(-1, receipt.getSeventeen());

        // the purchase is still found through Amazon when the screen comes back
        controller.pause().resume();
        idle();
        assertTrue(activity.areAdsDisabled());
    }
}
