/*
 * Tests of PaywallFentenoActivity with the Fenteno SDK and a store billing stub. The back end
 * starts once per class and PaywallScreens.reset() runs before each test. open() builds the
 * activity, waits for the paywall content, and calls startedActivities() once before any tap.
 * Tests tap the paywall's labels, confirm the store alert, and then check the stored renewal time,
 * the SDK's anonymous state and user id, and which screens were started. Every test calls open(),
 * which assigns controller, and tearDown destroys it.
 */
package fr.elnobex.ladepeche.ui.inapp;

import static fr.elnobex.ladepeche.ui.inapp.PaywallScreens.confirmAlert;
import static fr.elnobex.ladepeche.ui.inapp.PaywallScreens.login;
import static fr.elnobex.ladepeche.ui.inapp.PaywallScreens.startedActivities;
import static fr.elnobex.ladepeche.ui.inapp.PaywallScreens.storedRenewal;
import static fr.elnobex.ladepeche.ui.inapp.PaywallScreens.tap;
import static fr.elnobex.ladepeche.ui.inapp.PaywallScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import billing.StoreBilling;
import fr.elnobex.ladepeche.ui.connection.ConnectionActivity;
import fr.elnobex.ladepeche.ui.profile.MyAccountActivity;
import fr.elnobex.ladepeche.util.Utils;
import io.fenteno.ext.Fenteno;
import io.fenteno.ext.PLYProductViewResult;
import io.fenteno.managers.PLYManager;
import io.fenteno.views.template.PLYViewController;

/**
 * Fixed screen size and density so the paywall's layout is the same in every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PaywallFentenoActivityTest {
    /**
     * One minute in milliseconds; renewals are stored 5 or 10 minutes past the subscription's
     * renewal date.
     */
    private static final long MINUTE = 60_000L;
    private ActivityController<PaywallFentenoActivity> controller;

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
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** The paywall drawn from the replacement's presentation "DEFAULT", in the activity's container. */
    private View open() throws InterruptedException {
        controller = Robolectric.buildActivity(PaywallFentenoActivity.class).setup();
        View root = controller.get().findViewById(fr.elnobex.ladepeche.R.id.fragment_fenteno);
        waitUntil(() -> root.findViewById(io.fenteno.R.id.content).getVisibility() == View.VISIBLE);
        // Its result is dropped here, before any tap.
        startedActivities();
        return root;
    }

    private long renewalOfTheSubscription() {
        // Renewal date of the first stored subscription; get(0) throws when the SDK stored none.
        return PLYManager.INSTANCE.getStorage().getSubscriptions().get(0).getData().getRenewalDate().getTime();
    }

    private boolean logged(String message) {
        // True when any log line under tag "LOG" starts with the given text.
        return ShadowLog.getLogsForTag("LOG").stream().anyMatch(l -> l.msg.startsWith(message));
    }

    @Test
    public void unpaidPurchaseEndsCancelledAndLeavesArticlesLocked() throws Exception {
        View root = open();
        tap(root, "Je m'abonne");
        // Without payment, tapping subscribe leaves the paywall open until "Plus tard" closes it.
        assertFalse(controller.get().isFinishing());

        tap(root, "Plus tard");
        waitUntil(() -> controller.get().isFinishing());
        assertTrue(logged(">>> FENTENO CANCELLED"));
        // A cancelled purchase stores no renewal (0) and starts no screen.
        assertEquals(0, storedRenewal());
        assertFalse(Utils.hasRenewal(controller.get()));
        assertEquals(Collections.emptyList(), startedActivities());
    }

    @Test
    public void paidPurchaseWithoutUserStoresRenewalAndOpensReconciliation() throws Exception {
        StoreBilling.setPaid(true);
        View root = open();
        tap(root, "Je m'abonne");
        confirmAlert();

        waitUntil(() -> controller.get().isFinishing());
        // For example, a renewal date T gives a stored value of T + 300000 ms.
        assertEquals(renewalOfTheSubscription() + 5 * MINUTE, storedRenewal());
        assertTrue(Utils.hasRenewal(controller.get()));
        assertTrue(logged("FENTENO OBSERVED"));
        assertEquals(Collections.singletonList(ReconciliationActivity.class), startedActivities());
        // With no user logged in, the SDK stays anonymous and the reconciliation screen is
        // started.
        assertTrue(Fenteno.isAnonymous());
    }

    @Test
    public void paidPurchaseOfALoggedInUserLogsHimInToTheSdk() throws Exception {
        login("100001", "free");
        StoreBilling.setPaid(true);
        View root = open();
        tap(root, "Je m'abonne");
        confirmAlert();

        // Both conditions are awaited, since the SDK login may end after the activity finishes.
        waitUntil(() -> controller.get().isFinishing() && !Fenteno.isAnonymous());
        assertEquals("100001", PLYManager.INSTANCE.getStorage().getVendorUserId());
        assertEquals(renewalOfTheSubscription() + 5 * MINUTE, storedRenewal());
        assertEquals(Collections.emptyList(), startedActivities());
    }

    /** What the store owns already (bought by the test), taken back by the paywall's restore. */
    private View restoreOwnedSubscription() throws Exception {
        View root = open();
        StoreBilling.setPaid(true);
        // The subscription is bought directly from the billing stub, so the restore has something
        // to take back.
        StoreBilling.INSTANCE.launchPurchase("ladepeche.premium.monthly", null);
        tap(root, "Restaurer");
        confirmAlert();
        waitUntil(() -> controller.get().isFinishing());
        return root;
    }

    @Test
    public void restoreKeepsTenMinutesAndSendsAFreeAccountToReconciliation() throws Exception {
        login("100001", "free");
        restoreOwnedSubscription();

        // A restore stores the renewal plus 10 minutes, T + 600000 ms for a renewal date T.
        assertEquals(renewalOfTheSubscription() + 10 * MINUTE, storedRenewal());
        assertEquals(Collections.singletonList(ReconciliationActivity.class), startedActivities());
        // A free account gets sent to reconciliation and the SDK stays anonymous.
        assertTrue(Fenteno.isAnonymous());
    }

    @Test
    public void restoreLogsInAPayingAccount() throws Exception {
        login("100002", "premium");
        restoreOwnedSubscription();

        // A premium account gets logged in to the SDK under its own id, and no other screen is
        // started.
        waitUntil(() -> !Fenteno.isAnonymous());
        assertEquals("100002", PLYManager.INSTANCE.getStorage().getVendorUserId());
        assertEquals(Collections.emptyList(), startedActivities());
    }

    /** A purchase the SDK reports with no subscription behind it: now plus 5 minutes, the paywall stays. */
    @Test
    public void purchasedWithoutSubscriptionsKeepsFiveMinutesFromNow() throws Exception {
        open();
        long before = System.currentTimeMillis();
        // Calls the SDK's result handler directly with PURCHASED and no data, as if no
        // subscription came with the purchase.
        PLYViewController.INSTANCE.getCallbackResultHandler().invoke(PLYProductViewResult.PURCHASED, null);

        waitUntil(() -> storedRenewal() != 0);
        // The stored time must lie between 5 minutes after the call and 5 minutes after the check.
        assertTrue(storedRenewal() >= before + 5 * MINUTE && storedRenewal() <= System.currentTimeMillis() + 5 * MINUTE);
        assertFalse(controller.get().isFinishing());
        assertEquals(Collections.emptyList(), startedActivities());
    }

    @Test
    public void loginActionOpensTheLoginScreenWithoutUser() throws Exception {
        // Without a stored user the login action opens ConnectionActivity; with one, the next test
        // expects MyAccountActivity.
        tap(open(), "Se connecter");
        assertEquals(Collections.singletonList(ConnectionActivity.class), startedActivities());
    }

    @Test
    public void loginActionOpensTheAccountScreenForAUser() throws Exception {
        login("100001", "free");
        tap(open(), "Se connecter");
        assertEquals(Collections.singletonList(MyAccountActivity.class), startedActivities());
    }
}
