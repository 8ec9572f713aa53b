/*
 * Checks how the reconciliation screen holds back purchases around an interstitial kept in the
 * static LaDepecheApplication.mPublisherInterstitialAd. While an ad is waiting or showing, the
 * store manager is not ready to purchase. Once the ad is dismissed and the screen resumes again,
 * it is. A premium user gets no ad and nothing held. A paywall link waits for the ad, then opens
 * the presentation screen, where a purchase finishes the reconciliation screen, stores the renewal
 * plus a margin and starts the screen again. The back end runs once for the class, and every test
 * resets the SDK's storage, billing and the static ad.
 */
package fr.elnobex.ladepeche.util;

import static fr.elnobex.ladepeche.ui.inapp.PaywallScreens.confirmAlert;
import static fr.elnobex.ladepeche.ui.inapp.PaywallScreens.login;
import static fr.elnobex.ladepeche.ui.inapp.PaywallScreens.startedActivities;
import static fr.elnobex.ladepeche.ui.inapp.PaywallScreens.storedRenewal;
import static fr.elnobex.ladepeche.ui.inapp.PaywallScreens.tap;
import static fr.elnobex.ladepeche.ui.inapp.PaywallScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.batch.android.Batch;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;

import billing.StoreBilling;
import fr.elnobex.ladepeche.ui.inapp.PaywallScreens;
import fr.elnobex.ladepeche.ui.inapp.ReconciliationActivity;
import io.fenteno.managers.PLYManager;
import io.fenteno.managers.PLYStoreManager;
import io.fenteno.views.PLYPresentationActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BatchActivityTest {
    /**
     * Every test assigns screen and tearDown destroys it; paywall is set only by the link test,
     * hence the null check there.
     */
    private ActivityController<ReconciliationActivity> screen;
    private ActivityController<PLYPresentationActivity> paywall;

    /** An interstitial that is ready to show; it counts its showings and keeps the last screen. */
    static class ReadyInterstitial extends AdManagerInterstitialAd {
        FullScreenContentCallback callback;
        int shown;
        Activity shownOn;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity activity) {
            shown++;
            shownOn = activity;
        }
    }

    @BeforeClass
    public static void startBackend() throws Exception {
        PaywallScreens.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        PaywallScreens.stopBackend();
    }

    @Before
    public void setUp() {
        PaywallScreens.reset();
        // The ad field is static and outlives a test, so it is cleared both before and after each
        // one.
        LaDepecheApplication.mPublisherInterstitialAd = null;
    }

    @After
    public void tearDown() {
        if (paywall != null) paywall.pause().stop().destroy();
        screen.pause().stop().destroy();
        LaDepecheApplication.mPublisherInterstitialAd = null;
    }

    @Test
    public void purchasesWaitWhileAnInterstitialShows() {
        ReadyInterstitial ad = new ReadyInterstitial();
        LaDepecheApplication.mPublisherInterstitialAd = ad;
        screen = Robolectric.buildActivity(ReconciliationActivity.class).create().start();
        // After create and start, before any resume, the ad already waiting is enough to hold
        // purchases.
        assertFalse(PLYStoreManager.INSTANCE.isReadyToPurchase());

        screen.resume();
        assertFalse(PLYStoreManager.INSTANCE.isReadyToPurchase());
        // Resuming shows the ad exactly once, on the reconciliation screen itself.
        assertEquals(1, ad.shown);
        assertSame(screen.get(), ad.shownOn);
        ad.callback.onAdDismissedFullScreenContent();
        // Dismissing the ad empties the static field, so the next resume finds no ad.
        assertNull(LaDepecheApplication.mPublisherInterstitialAd);

        // A further pause and resume with no ad left releases purchases.
        screen.pause().resume();
        assertTrue(PLYStoreManager.INSTANCE.isReadyToPurchase());

        // A late shown event, with the ad already gone, must not hold purchases again.
        screen.get().interstitialListener.onInterstitialAdShown(null);
        assertTrue(PLYStoreManager.INSTANCE.isReadyToPurchase());
    }

    @Test
    public void aSubscriberGetsNoInterstitialAndNothingIsHeld() {
        // A premium category makes the stored user a subscriber.
        login("100002", "premium");
        ReadyInterstitial ad = new ReadyInterstitial();
        LaDepecheApplication.mPublisherInterstitialAd = ad;
        screen = Robolectric.buildActivity(ReconciliationActivity.class).setup();
        assertEquals(0, ad.shown);
        assertTrue(PLYStoreManager.INSTANCE.isReadyToPurchase());
        // Nothing is held for a subscriber, and Batch in-app messages are left without
        // do-not-disturb.
        assertFalse(Batch.Messaging.isDoNotDisturbEnabled());
    }

    /**
     * A paywall link the screen was opened with waits for the interstitial, then opens; bought
     * there, its result goes to the handler every screen installs.
     */
    @Test
    public void paywallLinkOpensAfterTheAdAndTheGlobalHandlerTakesItsPurchase() throws Exception {
        LaDepecheApplication.mPublisherInterstitialAd = new ReadyInterstitial();
        Intent link = new Intent(RuntimeEnvironment.getApplication(), ReconciliationActivity.class)
                .setData(Uri.parse("ladepeche://ply/presentations/DEFAULT"));
        // The link arrives while an ad is waiting, so the paywall must not open yet and nothing is
        // started.
        screen = Robolectric.buildActivity(ReconciliationActivity.class, link).setup();
        assertEquals(Collections.emptyList(), startedActivities());

        LaDepecheApplication.mPublisherInterstitialAd = null;
        // With the ad gone, the next resume opens the link it kept.
        screen.pause().resume();
        // Read straight from the shadow, so this start is consumed and startedActivities at the
        // end sees only later ones.
        Intent opened = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PLYPresentationActivity.class.getName(), opened.getComponent().getClassName());

        // Makes the store's purchase succeed.
        StoreBilling.setPaid(true);
        paywall = Robolectric.buildActivity(PLYPresentationActivity.class, opened).setup();
        View root = paywall.get().getWindow().getDecorView();
        // tap waits for the button's text to show, then climbs to the first ancestor with a click
        // listener.
        tap(root, "Je m'abonne");
        confirmAlert();

        // The handler every screen installs receives the purchase and finishes the reconciliation
        // screen.
        waitUntil(() -> screen.get().isFinishing());
        long renewal = PLYManager.INSTANCE.getStorage().getSubscriptions().get(0).getData().getRenewalDate().getTime();
        // The stored value is the subscription's renewal date plus 5 × 60 000 = 300 000 ms, five
        // minutes.
        assertEquals(renewal + 5 * 60_000L, storedRenewal());
        // After the purchase exactly one screen has started: a new reconciliation screen.
        assertEquals(Collections.singletonList(ReconciliationActivity.class), startedActivities());
    }
}
