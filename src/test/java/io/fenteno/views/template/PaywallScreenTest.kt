/*
 * Runs full paywalls served by the local news back end on a fixed 360×640 dp xhdpi screen with
 * native graphics, so layout, text, clicks and screenshots behave as on a device. Each test gets a
 * fresh PaywallHost, while one back end, started on a free port (port 0), is shared by the whole
 * class. Tests find views by their shown text and read live paywall state through
 * PLYViewController.current, its containers and selected plan id. Loading and scrolling happen on
 * background threads and through posted work, so every check waits with waitUntil or settle.
 */
package io.fenteno.views.template

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.fenteno.ext.ActionType
import io.fenteno.ext.ComponentState
import io.fenteno.ext.PLYProductViewResult
import io.fenteno.views.PLYWebViewActivity
import io.fenteno.views.template.PaywallTestSupport.findText
import io.fenteno.views.template.PaywallTestSupport.settle
import io.fenteno.views.template.PaywallTestSupport.waitUntil
import io.fenteno.views.template.containers.CarouselView
import localserver.NewsBackend
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PaywallScreenTest {
    private lateinit var host: PaywallHost
    /**
     * Both delegates read the host and are valid only after open.
     */
    private val activity get() = host.activity
    private val result get() = host.result

    @Before
    fun setUp() {
        host = PaywallHost(backend)
    }

    @After
    fun tearDown() {
        host.finish()
    }

    private fun open(presentationId: String, waitForContent: Boolean = true) = host.open(presentationId, waitForContent)

    /**
     * single() fails if the presentation holds no carousel or more than one.
     */
    private fun tiles(): List<io.fenteno.views.template.FentenoView<*>> =
        PLYViewController.current!!.containers.filterIsInstance<CarouselView>().single().children

    @Test
    fun drawsThePresentationWithItsTextsAndPlanPrices() {
        val root = open("DEFAULT")
        // This text includes the monthly plan's prices, so waiting for it ensures the plan
        // placeholders have been filled before the other checks.
        waitUntil { findText(root, "0,99 €/mois pendant 3 mois, puis 9,99 €/mois") != null }
        assertNotNull(findText(root, "Abonnez-vous à La Dépêche"))
        assertNotNull(findText(root, "Gratuit pendant 7 jours, puis 99,99 €/an"))
        assertNotNull(findText(root, "Soit 8,33 € par mois : 17 % d'économie"))
        assertNotNull(findText(root, "Je m'abonne"))
        // The screenshot is written under target/screenshots.
        PaywallTestSupport.screenshot(root, "paywall.png")
    }

    @Test
    fun selectPlanTapMarksThePlanSelected() {
        val root = open("DEFAULT")
        // The tile that takes the click is the grandparent of the "Annuel" text.
        val yearlyTile = findText(root, "Annuel")!!.parent.parent as View
        yearlyTile.performClick()
        settle()
        val states = tiles().associate { it.component.action?.planVendorId to it.component.state }
        PaywallTestSupport.screenshot(root, "paywall_selected.png")
        assertEquals(mapOf("ladepeche_monthly" to ComponentState.normal, "ladepeche_yearly" to ComponentState.selected), states)
        assertEquals("ladepeche_yearly", PLYViewController.current!!.selectedPlanId)
        // The purchase button also switches to the selected state once a plan is chosen.
        val buy = PLYViewController.current!!.containers.single { it.component.action?.type == ActionType.purchase }
        assertEquals(ComponentState.selected, buy.component.state)

        // Tapped again, the selected tile stays in view (the infinite carousel's position 2).
        val pager = findView(PLYViewController.current!!.containers.filterIsInstance<CarouselView>().single().view, RecyclerView::class.java)!!
        (findText(root, "Annuel")!!.parent.parent as View).performClick()
        settle()
        assertEquals(2, (pager.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition())
    }

    @Test
    fun navigateOpensTheLinkInTheWebView() {
        val root = open("DEFAULT")
        val label = findText(root, "conditions générales")!!
        val text = label.text as Spanned
        // The link is the label's single ClickableSpan, whose onClick is called directly rather
        // than through a touch on the text.
        text.getSpans(0, text.length, ClickableSpan::class.java).single().onClick(label)
        settle()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PLYWebViewActivity::class.java.name, intent.component!!.className)
        // The web view activity gets the link and its title as "url" and "title" extras.
        assertEquals("http://localhost:8080/cgv", intent.getStringExtra("url"))
        assertEquals("Conditions générales", intent.getStringExtra("title"))
    }

    @Test
    fun openPresentationPushesTheSelectedPresentationAndItsCloseComesBack() {
        val root = open("DEFAULT")
        findText(root, "Voir")!!.performClick()
        // Both the new text and the controller's current presentation must change before the
        // pushed screen counts as shown.
        waitUntil { findText(root, "L'offre numérique en détail") != null && PLYViewController.current?.presentation?.vendorId == "DETAILS" }
        // Either of these two lines counts as the pushed screen's plan text having loaded.
        waitUntil { findText(root, "Annuel : 99,99 €/an, soit 1,92 € par semaine") != null || findText(root, "Essai gratuit de 7 jours, puis 99,99 €/an") != null }

        findText(root, "Retour")!!.performClick()
        waitUntil { findText(root, "Retour") == null }
        // Closing the pushed presentation goes back to DEFAULT without finishing the activity or
        // setting a result.
        assertEquals("DEFAULT", PLYViewController.current!!.presentation.vendorId)
        assertFalse(activity.isFinishing)
        assertNull(result)
    }

    @Test
    fun closeEndsTheScreenWithTheCancelledResult() {
        val root = open("DEFAULT")
        findText(root, "Plus tard")!!.performClick()
        settle()
        assertTrue(activity.isFinishing)
        assertEquals(PLYProductViewResult.CANCELLED, result)
    }

    @Test
    fun anUnknownPresentationShowsTheErrorThenCloses() {
        // The content of an unknown presentation never shows, so the host must not wait for it.
        open("NOPE", waitForContent = false)
        waitUntil { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Unknown presentation: NOPE", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.dismiss()
        settle()
        // Dismissing the error dialog finishes the activity with the cancelled result.
        assertTrue(activity.isFinishing)
        assertEquals(PLYProductViewResult.CANCELLED, result)
    }

    @Test
    fun infiniteCarouselSelectsTheSettledTileAndWrapsFromTheCopies() {
        val root = open("DEFAULT")
        val carousel = PLYViewController.current!!.containers.filterIsInstance<CarouselView>().single()
        val pager = findView(carousel.view, RecyclerView::class.java)!!
        val indicator = findView(carousel.view, PagerIndicator::class.java)!!
        // The two plan tiles appear as four adapter items in the infinite carousel.
        assertEquals(4, pager.adapter!!.itemCount)

        pager.smoothScrollToPosition(2)
        waitUntil { PLYViewController.current!!.selectedPlanId == "ladepeche_yearly" }
        // Item 2 is the yearly tile, so it becomes the selected plan and the indicator shows page
        // 1.
        assertEquals(1, indicator.currentItem)

        pager.smoothScrollToPosition(3)
        waitUntil { PLYViewController.current!!.selectedPlanId == "ladepeche_monthly" }
        assertEquals(0, indicator.currentItem)
        // Item 3 shows the monthly plan again, so monthly is selected, the indicator shows page 0,
        // and the pager lands back on item 1.
        assertEquals(1, (pager.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition())
    }

    /**
     * Depth-first and pre-order: the root itself is checked first, then each child in order, and
     * the first match wins.
     */
    private fun <T : View> findView(root: View, type: Class<T>): T? {
        if (type.isInstance(root)) return type.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) findView(root.getChildAt(i), type)?.let { return it }
        return null
    }

    companion object {
        private lateinit var backend: NewsBackend

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // Port 0 lets the back end pick a free port; the hosts read it from backend.baseUrl.
            backend = NewsBackend.start(0)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            backend.stop()
        }
    }
}
