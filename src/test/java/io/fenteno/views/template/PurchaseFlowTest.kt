/*
 * Follows purchase, restore, login, deep-link and out-of-paywall purchase flows from end to end
 * against the local news back end and the StoreBilling store. Each test gets a PaywallHost, which
 * resets storage and billing, then sets up what the store owns by switching it to paid or buying a
 * product up front. Outcomes are read from the host's result and plan, the default result handler,
 * the live purchase observer, alerts found through ShadowDialog, PLYManager.events, and the user's
 * subscriptions.
 */
package io.fenteno.views.template

import android.net.Uri
import android.widget.TextView
import billing.StoreBilling
import io.fenteno.ext.ComponentState
import io.fenteno.ext.Fenteno
import io.fenteno.ext.PLYProductViewResult
import io.fenteno.ext.PLYReceiptStatus
import io.fenteno.ext.SubscriptionsListener
import io.fenteno.managers.PLYManager
import io.fenteno.managers.PLYPresentationManager
import io.fenteno.models.PLYSubscriptionData
import io.fenteno.views.PLYPresentationActivity
import io.fenteno.views.template.PaywallTestSupport.findText
import io.fenteno.views.template.PaywallTestSupport.settle
import io.fenteno.views.template.PaywallTestSupport.waitUntil
import kotlinx.coroutines.runBlocking
import localserver.NewsBackend
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PurchaseFlowTest {
    private lateinit var host: PaywallHost

    @Before
    fun setUp() {
        host = PaywallHost(backend)
    }

    @After
    fun tearDown() {
        host.finish()
    }

    /**
     * The listener is called asynchronously, so waitUntil pumps the main looper until it fires;
     * onFailure rethrows the error rather than leaving the list null.
     */
    private fun subscriptions(): List<PLYSubscriptionData> {
        var list: List<PLYSubscriptionData>? = null
        Fenteno.getUserSubscriptions(object : SubscriptionsListener {
            override fun onSuccess(subscriptionsData: List<PLYSubscriptionData>) { list = subscriptionsData }
            override fun onFailure(throwable: Throwable) = throw throwable
        })
        waitUntil { list != null }
        return list!!
    }

    /** Waits for the alert, checks its text and dismisses it. */
    private fun dismissAlert(message: String) {
        // isShowing is checked because the latest dialog can be an earlier one that was already
        // dismissed.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(message, dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.dismiss()
        settle()
    }

    /**
     * The action type is compared by its enum name, and the first matching container is taken.
     */
    private fun purchaseButton() = PLYViewController.current!!.containers.first { it.component.action?.type?.name == "purchase" }

    @Test
    fun purchaseWithTheStoreUnpaidEndsCancelled() {
        val root = host.open("DEFAULT")
        (findText(root, "Je m'abonne")!!.parent as android.view.View).performClick()
        settle()

        assertEquals(ComponentState.selected, purchaseButton().component.state)
        // With the store unpaid, the button gets selected but no alert appears and no subscription
        // is recorded.
        assertNull(ShadowDialog.getLatestDialog())
        // The PURCHASE_TAPPED event carries the tapped plan's details under "product".
        val tapped = PLYManager.events.last { it.first == "PURCHASE_TAPPED" }.second["product"] as Map<*, *>
        // The monthly plan costs 9,99 EUR, with an intro offer of three one-month cycles at 0,99.
        assertEquals(mapOf("amount" to 9.99, "currency" to "EUR", "intro_amount" to 0.99, "intro_period" to "month",
            "intro_duration" to 1, "intro_cycles" to 3, "android_product_id" to "ladepeche.premium.monthly",
            "vendor_id" to "ladepeche_monthly"), tapped)
        assertTrue(subscriptions().isEmpty())

        findText(root, "Plus tard")!!.performClick()
        settle()
        assertEquals(PLYProductViewResult.CANCELLED, host.result)
    }

    @Test
    fun purchaseWithTheStorePaidEndsPurchasedWithTheSubscription() {
        // The store must be switched to paid before the paywall opens, so the purchase goes
        // through.
        StoreBilling.paid = true
        var observed: String? = null
        val root = host.open("DEFAULT")
        // The observer needs the host activity as its lifecycle owner, so it is registered only
        // after open.
        Fenteno.livePurchase().observe(host.activity) { observed = it.vendorId }
        (findText(root, "Je m'abonne")!!.parent as android.view.View).performClick()
        dismissAlert("Merci ! Votre abonnement est activé. Connectez-vous pour le retrouver sur tous vos appareils.")

        assertEquals(PLYProductViewResult.PURCHASED, host.result)
        assertEquals("ladepeche_monthly", host.plan!!.vendorId)
        assertEquals("ladepeche_monthly", observed)
        assertTrue(host.activity.isFinishing)
        val subscription = subscriptions().single()
        assertEquals("ladepeche_monthly", subscription.plan.vendorId)
        val inAMonth = Calendar.getInstance().apply { add(Calendar.MONTH, 1) }.timeInMillis
        // The renewal must fall within 60 000 ms, one minute, of one month from now.
        assertTrue(Math.abs(subscription.data.renewalDate.time - inAMonth) < 60_000)
        // Exactly one receipt is stored, and it was validated.
        assertEquals(PLYReceiptStatus.VALID, PLYManager.storage.receipts.single().validationStatus)
    }

    @Test
    fun restoreTakesBackWhatTheStoreOwns() {
        StoreBilling.paid = true
        // The yearly plan is bought before the paywall opens, and a user is logged in, so restore
        // has something to take back.
        StoreBilling.launchPurchase("ladepeche.premium.yearly")
        Fenteno.userLogin("sso-42")
        val root = host.open("DEFAULT")
        findText(root, "Restaurer")!!.performClick()
        dismissAlert("Vos achats ont été restaurés.")

        assertEquals(PLYProductViewResult.RESTORED, host.result)
        assertEquals("ladepeche_yearly", host.plan!!.vendorId)
        assertEquals("ladepeche_yearly", subscriptions().single().plan.vendorId)
    }

    @Test
    fun restoreWithNothingOwnedSaysSoAndStays() {
        val root = host.open("DEFAULT")
        findText(root, "Restaurer")!!.performClick()
        dismissAlert("Aucun achat à restaurer.")

        // With nothing to restore, the alert says so, and the screen stays open with no result and
        // no subscriptions.
        assertFalse(host.activity.isFinishing)
        assertNull(host.result)
        assertTrue(subscriptions().isEmpty())
    }

    @Test
    fun loginTappedGoesToTheAppsHandlerAndRefreshesOnceLoggedIn() {
        var tapped = false
        // The handler records whether it got the host activity, logs a user in, then reports the
        // outcome to the paywall's callback.
        Fenteno.setLoginTappedHandler { activity, onLoginSuccessful ->
            tapped = activity === host.activity
            Fenteno.userLogin("sso-7") { onLoginSuccessful(it) }
        }
        val root = host.open("DEFAULT")
        // The refresh after login shows up as one more PRESENTATION_VIEWED event than were counted
        // before the tap.
        val views = PLYManager.events.count { it.first == "PRESENTATION_VIEWED" }
        findText(root, "Se connecter")!!.performClick()
        waitUntil { PLYManager.events.count { it.first == "PRESENTATION_VIEWED" } == views + 1 }

        assertTrue(tapped)
        assertFalse(Fenteno.isAnonymous())
    }

    @Test
    fun aPaywallDeepLinkWaitsUntilTheAppIsReady() {
        val app = RuntimeEnvironment.getApplication()
        Fenteno.start(app, "TEST_KEY")
        Fenteno.setReadyToPurchase(false)
        // A presentation link in the app's scheme is accepted, a plain web link is refused, and
        // nothing starts while the app is not ready to purchase.
        assertTrue(Fenteno.handle(Uri.parse("ladepeche://ply/presentations/DETAILS")))
        assertFalse(Fenteno.handle(Uri.parse("https://www.ladepeche.fr/article.html")))
        assertNull(shadowOf(app).nextStartedActivity)

        Fenteno.setReadyToPurchase(true)
        // Becoming ready starts the deferred presentation activity, with the vendor id from the
        // link as its extra.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(PLYPresentationActivity::class.java.name, intent.component!!.className)
        assertEquals("DETAILS", intent.getStringExtra("presentationVendorId"))
    }

    @Test
    fun aPurchaseMadeOutsideThePaywallGoesToTheDefaultHandlerWhenReady() {
        Fenteno.start(RuntimeEnvironment.getApplication(), "TEST_KEY")
        // The DEFAULT presentation is fetched before the purchase, outside of any paywall screen.
        runBlocking { PLYPresentationManager.getPresentation("DEFAULT", null, null) }
        var result: PLYProductViewResult? = null
        Fenteno.setDefaultPresentationResultHandler { r, _ -> result = r }
        StoreBilling.paid = true
        StoreBilling.launchPurchase("ladepeche.premium.yearly")

        Fenteno.setReadyToPurchase(false)
        // The handler gets nothing while the app is not ready.
        assertNull(result)
        Fenteno.setReadyToPurchase(true)
        // The result is checked right after setReadyToPurchase(true), with no wait, so it reaches
        // the default handler within that call.
        assertEquals(PLYProductViewResult.PURCHASED, result)
        assertEquals("ladepeche_yearly", subscriptions().single().plan.vendorId)
    }

    companion object {
        private lateinit var backend: NewsBackend

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = NewsBackend.start(0)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            backend.stop()
        }
    }
}
