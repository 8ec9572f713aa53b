/*
 * Runs one paywall inside a plain fragment activity, against a local news back end, and keeps the
 * result it ends with. The constructor points PLYManager at the back end and clears storage,
 * billing and the API key before anything opens. open builds the activity, adds the presentation
 * fragment whose callback fills result and plan, and can wait for its content to show. activity is
 * only usable after open, and finish tears down the activity and resets billing again.
 */
package io.fenteno.views.template

import android.view.View
import androidx.fragment.app.FragmentActivity
import billing.StoreBilling
import io.fenteno.R
import io.fenteno.ext.Fenteno
import io.fenteno.ext.PLYProductViewResult
import io.fenteno.managers.PLYManager
import io.fenteno.models.PLYPlan
import io.fenteno.views.template.PaywallTestSupport.settle
import io.fenteno.views.template.PaywallTestSupport.waitUntil
import localserver.NewsBackend
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/** A plain activity showing a paywall from the news back end's replacement, and the result it ends with. */
class PaywallHost(backend: NewsBackend) {
    private var controller: ActivityController<FragmentActivity>? = null
    var result: PLYProductViewResult? = null
    var plan: PLYPlan? = null

    init {
        PLYManager.baseUrl = backend.baseUrl
        PLYManager.storage.clear()
        StoreBilling.reset()
        Fenteno.apiKey = "TEST_KEY"
    }

    /**
     * Throws until open has built the activity.
     */
    val activity: FragmentActivity get() = controller!!.get()

    fun open(presentationId: String, waitForContent: Boolean = true): View {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        this.controller = controller
        controller.get().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, Fenteno.presentationFragment(presentationId, null) { r, p -> result = r; plan = p })
            .commitNow()
        val root = controller.get().window.decorView
        // Pass false for a presentation that is expected to fail, whose content view never becomes
        // visible.
        if (waitForContent) {
            waitUntil { root.findViewById<View>(R.id.content)!!.visibility == View.VISIBLE }
            settle()
        }
        return root
    }

    fun finish() {
        controller?.pause()?.stop()?.destroy()
        // Billing is reset again so a paid state or purchase does not carry into the next test.
        StoreBilling.reset()
    }
}
