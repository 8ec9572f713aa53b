/*
 * Shows one paywall presentation screen and wires it to the SDK state shared through
 * PLYViewController. On view creation it applies color arguments, waits until the SDK is
 * configured, fetches the presentation (or a bundled test template) while resumed, registers it in
 * PLYViewController.presentations, and builds its root component into the content frame. The
 * content stays hidden behind a spinner until delayed layout and default-selection passes finish.
 * The fragment registers as a PLYViewController listener on attach and handles its callbacks for
 * links, web views, nested presentations, purchase, restore and close, while observeState turns
 * purchase outcomes into alerts that close the flow. Nested presentations are added on top as
 * further fragments. Closing pops a back stack and removes the last presentation entry; the root
 * fragment then reports the result and chosen plan to the callback handler.
 */
package io.fenteno.views.template

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.core.net.toUri
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenResumed

import io.fenteno.R
import io.fenteno.common.getDeviceType
import io.fenteno.common.isTV
import io.fenteno.ext.PLYAlertMessage
import io.fenteno.ext.PLYEvent
import io.fenteno.ext.PLYLogger
import io.fenteno.ext.PLYProductViewResult
import io.fenteno.ext.Fenteno
import io.fenteno.ext.State
import io.fenteno.managers.PLYManager
import io.fenteno.managers.PLYPresentationManager
import io.fenteno.managers.PLYProductsManager
import io.fenteno.managers.PLYStoreManager
import io.fenteno.models.PLYError
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYPresentation
import io.fenteno.views.PLYPurchaseFragment
import io.fenteno.views.PLYTVLinkActivity
import io.fenteno.views.PLYWebViewActivity
import io.fenteno.views.getComponentView
import io.fenteno.views.parseColor
import io.fenteno.views.template.containers.ContainerView

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Each instance is one entry in a stack of presentation screens, and PLYViewController holds the
 * state shared across that stack, keyed by presentation id.
 */
internal class PLYTemplateFragment : PLYPurchaseFragment(), PLYViewController.Listener {
    //region ============= Variables

    private var presentationId: String? = null
    /**
     * Set by handleActionBar when the host activity has an action bar; display() then hides the
     * in-layout close button, because the up arrow handled in onOptionsItemSelected closes the
     * screen instead.
     */
    private var hasActionBar: Boolean = false
    /**
     * These lookups go through requireView(), so they can only be used after onCreateView has
     * returned a view, and they throw if the id is missing from the inflated layout.
     */
    private val content by lazy { requireView().findViewById<FrameLayout>(R.id.content)!! }
    private val contentLoadingProgress by lazy { requireView().findViewById<ProgressBar>(R.id.contentLoadingProgress)!! }
    private val buttonCloseTemplate by lazy { requireView().findViewById<ImageView>(R.id.buttonCloseTemplate)!! }

    //endregion

    //region ============= Lifecycle

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A click listener makes the root view clickable, so taps are consumed here instead of
        // reaching views beneath a fragment stacked on top of another.
        view.setOnClickListener {
            // EMPTY Listener
        }


        // The color arguments are filled in by onOpenPresentation when stacking; the second
        // parseColor argument is the color passed in case the string is not used.
        arguments?.getString("backgroundColor")?.let {
            view.setBackgroundColor(it.parseColor(Color.WHITE))
        }
        arguments?.getString("progressColor")?.let {
            contentLoadingProgress.indeterminateTintList =
                ColorStateList.valueOf(it.parseColor(Color.BLACK))
        } ?: run {
            contentLoadingProgress.indeterminateTintList =
                ColorStateList.valueOf(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.ply_white_tv,
                        null
                    )
                )
        }

        // Pads the bottom of the content by the bottom system inset, so the presentation is not
        // drawn under the navigation bar; with clipToPadding off, scrolling content can still draw
        // into that padding.
        content?.setOnApplyWindowInsetsListener { _, insets ->
            val height = insets.systemWindowInsetBottom
            content.setPaddingRelative(0, 0, 0, height)
            content.clipToPadding = false

            insets
        }

        this.presentationId = arguments?.getString("presentationId")

        // Moves the close button down by the top inset; for example, a 24px status bar gives
        // topMargin 24. The cast requires the button's parent to be a FrameLayout.
        buttonCloseTemplate?.setOnApplyWindowInsetsListener { v, insets ->
            val topInset = insets.systemWindowInsetTop
            buttonCloseTemplate.layoutParams = (buttonCloseTemplate.layoutParams as FrameLayout.LayoutParams)
                .apply {
                    topMargin = topInset
                }

            insets
        }

        // A non-null "template" switches loading to a bundled test presentation. newInstance never
        // sets that argument, nor either color argument.
        getPresentation(presentationId, arguments?.getString("productId"), arguments?.getString("planId"), arguments?.getString("template"))
        buttonCloseTemplate?.setOnClickListener {
            onClose()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener stays registered until onCloseFragment removes it.
        PLYViewController.addListener(this)
    }

    override fun onStart() {
        super.onStart()
        // onStart and onStop notify whichever presentation PLYViewController treats as current,
        // which is set by the most recent load or by onCloseFragment.
        PLYViewController.current?.onDisplayed()
    }

    override fun onStop() {
        super.onStop()
        PLYViewController.current?.onHidden()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Required for onOptionsItemSelected to receive the home (up) item.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Both layouts must provide the content, contentLoadingProgress and buttonCloseTemplate
        // ids, and onOpenPresentation also looks up childFragment.
        return if (requireContext().isTV()) {
            inflater.inflate(R.layout.ply_fragment_tv_template, container, false)
        } else {
            inflater.inflate(R.layout.ply_fragment_template, container, false)
        }
    }

    //endregion

    //region ============= Methods

    private fun getPresentation(
        presentationId: String?,
        productId: String?,
        planId: String?,
        template: String?
    ): Job {
        // Steps run in order: stop on a missing API key, configure the SDK if needed, stop if it
        // is still not configured, then load. Each failure shows an alert whose dismissal closes
        // the screen.
        return lifecycleScope.launch {
            if (isAdded.not()) return@launch
            if (Fenteno.apiKey == null) {
                PLYLogger.e("SDK configuration failed : API Key not set")
                displayAlert(PLYAlertMessage.InAppError(PLYError.Application("SDK configuration failed : API Key not set"))) {
                    onClose()
                }
                return@launch
            }

            // configure() is attempted once; the second isConfigured() check catches the case
            // where configuring left the SDK unconfigured.
            if (PLYManager.isConfigured().not()) {
                PLYManager.setContext(requireContext())
                PLYManager.configure()
            }

            if (PLYManager.isConfigured().not()) {
                PLYLogger.e("SDK configuration failed : Store or products not set")
                displayAlert(PLYAlertMessage.InAppError(PLYError.Application("SDK configuration failed : Store or products not set"))) {
                    onClose()
                }
                return@launch
            }

            // whenResumed runs the block only while the lifecycle is at least RESUMED and suspends
            // it otherwise, so the fetch and view changes happen only while the screen is in
            // front.
            whenResumed {
                content.visibility = View.INVISIBLE
                contentLoadingProgress.visibility = View.VISIBLE

                val presentation: PLYPresentation

                try {
                    // When a template name is given, the ids are ignored and the presentation is
                    // read from the app assets.
                    presentation = if (template == null) {
                        PLYPresentationManager.getPresentation(presentationId, productId, planId)
                    } else {
                        PLYPresentationManager.getTestPresentation(requireContext().assets, template)
                    }
                } catch (e: PLYError) {
                    // Only PLYError is caught here; any other exception escapes the coroutine.
                    PLYLogger.e("Error fetching presentation ${e.message}", e)

                    displayAlert(PLYAlertMessage.InAppError(e)) {
                        onClose()
                    }
                    return@whenResumed
                }

                // The presentation is registered and made current before display(), so the later
                // calls that use PLYViewController.current act on this presentation.
                PLYViewController.presentations[presentation.id] =
                    PLYViewController.PresentationProperties(presentation)
                PLYViewController.currentPresentationId = presentation.id
                PLYManager.newEvent(PLYEvent.PresentationViewed(presentation.vendorId ?: ""))
                handleActionBar(presentation.vendorId)
                display(presentation)
                content.setBackgroundColor(presentation.backgroundColor.parseColor(Color.WHITE))
            }

        }
    }

    /**
     * Uses the support action bar for AppCompatActivity and the platform action bar otherwise. If
     * neither exists, hasActionBar stays false and no title is set.
     */
    private fun handleActionBar(title: String?) {
        activity?.let { activity ->

            if (activity is AppCompatActivity) {
                val actionBar = activity.supportActionBar
                if (actionBar != null) {
                    hasActionBar = true
                    actionBar.setDisplayHomeAsUpEnabled(true)
                    title?.let {
                        actionBar.title = it
                    }
                }
            } else {
                val actionBar = activity.actionBar
                if (actionBar != null) {
                    hasActionBar = true
                    actionBar.setDisplayHomeAsUpEnabled(true)
                    title?.let {
                        actionBar.title = it
                    }
                }
            }
        }

    }

    /**
     * Launches a separate coroutine. Removing all views first makes a refresh replace the previous
     * component tree instead of adding to it.
     */
    private fun display(presentation: PLYPresentation): Job = lifecycleScope.launch {

        if (isAdded.not()) return@launch

        content.removeAllViews()

        // If the presentation has no root, nothing is added and the spinner stays visible, because
        // only the posted block below reveals the content.
        presentation.root?.let { component ->
            val componentView = content.getComponentView(component)
            val view = componentView?.componentView

            view?.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            view?.let {
                // Only a ContainerView root is registered with PLYViewController as a container.
                if (componentView is ContainerView) {
                    PLYViewController.addContainer(componentView)
                }

                content.addView(it)

                // The posted block runs after the view is attached. It waits 500 ms before
                // applying dimension constraints and 100 ms more before selecting the default plan
                // and presentation, so the spinner is swapped for the content about 600 ms after
                // posting.
                it.post {
                    lifecycleScope.launch {
                        // Apply dimensions first, then select the default plan and presentation
                        delay(500L)
                        PLYViewController.applyDimensionsConstraints()
                        delay(100L)

                        PLYViewController.applySelectedForPlan(
                            null,
                            presentation.defaultPlanVendorId
                        )

                        PLYViewController.applySelectedForPresentation(
                            null,
                            presentation.defaultPresentationVendorId
                        )

                        PLYViewController.current?.onDisplayed()

                        content.visibility = View.VISIBLE
                        contentLoadingProgress.visibility = View.GONE
                        // The close button shows only when there is no action bar and
                        // isCloseButtonVisible is true, with null counted as false; for example,
                        // hasActionBar false and the flag true gives VISIBLE.
                        buttonCloseTemplate?.visibility =
                            if (hasActionBar || !(presentation.isCloseButtonVisible ?: false)) View.GONE else View.VISIBLE
                        buttonCloseTemplate?.imageTintList = ColorStateList.valueOf(
                            presentation.closeButtonColor.parseColor(Color.BLACK)
                        )
                    }
                }
            }

        }



        // This case only produces a warning; the paywall is still shown.
        if (Fenteno.isAnonymous() && PLYViewController.loginTappedHandler == null) {
            PLYLogger.w("Your app is showing paywalls to anonymous users but doesn't listen to Login tapped button event. You shall use `Fenteno.setLoginTappedHandler() to listen to that event and display your login view or identify your user using `Fenteno.userLogin()`")
        }

        // This runs in the same coroutine right after posting, so before the reveal. Products are
        // fetched once more: on success all labels are refreshed, otherwise a ProductFetchError
        // event is recorded.
        if (PLYProductsManager.hasStoreProducts().not()) {
            PLYLogger.w("Trying again to retrieve ${PLYStoreManager.storeType} products to purchase")
            Fenteno.allProducts()

            if (PLYProductsManager.hasStoreProducts()) {
                PLYViewController.updateAllLabels()
            } else {
                PLYLogger.w("No products were found in ${PLYStoreManager.storeType} to purchase")
                PLYManager.newEvent(PLYEvent.ProductFetchError)
            }
        }

        // TV focus is set up by comparing the device type string, not by calling isTV().
        if (requireContext().getDeviceType() == "TV") {
            PLYViewController.setupFocus()
        }
    }

    //endregion

    //region ============= Listener

    //region ============= PLYPurchaseFragment.Listener

    override fun observeState(state: State) {
        // For completed purchases and restores, the result and plan are stored before the isAdded
        // check, so they are still reported by the root close even if this fragment is no longer
        // added.
        when (state) {
            is State.PurchaseComplete -> {
                PLYViewController.purchaseResult = PLYProductViewResult.PURCHASED
                PLYViewController.planToBuy = state.plan

                if (isAdded.not()) return

                displayAlert(if (PLYManager.storage.vendorUserId != null) PLYAlertMessage.InAppSuccess else PLYAlertMessage.InAppSuccessUnauthentified) {
                    // The alert callback may run later, so the close happens only if the fragment
                    // is still added and visible.
                    if (isAdded && isVisible) {
                        PLYViewController.close(true)
                    }
                }
            }
            is State.RestorationComplete -> {
                PLYViewController.purchaseResult = PLYProductViewResult.RESTORED
                PLYViewController.planToBuy = state.plan

                if (isAdded.not()) return

                displayAlert(if (PLYManager.storage.vendorUserId != null) PLYAlertMessage.InAppRestorationSuccess else PLYAlertMessage.InAppSuccessUnauthentified) {
                    if (isAdded && isVisible) {
                        PLYViewController.close(true)
                    }
                }
            }

            is State.PurchaseDeferred -> {
                // For a deferred purchase, the code finds the product that owns planToBuy's plan,
                // then the subscription whose plan belongs to that product, to show its renewal
                // date. If either lookup finds nothing, renewalDate is null.
                PLYManager.newEvent(PLYEvent.ReceiptValidated)

                val plan =
                    PLYManager.storage.products.firstOrNull { ply -> ply.plans.any { it.id == PLYViewController.planToBuy?.id } }
                val subscriptionData = plan?.let { product ->
                    PLYManager.storage.subscriptions.firstOrNull { product.plans.map { it.id }
                        .contains(it.plan.id) }
                }

                val renewalDate = subscriptionData?.data?.getFormattedRenewalDate(requireContext())

                displayAlert(PLYAlertMessage.InAppOptionChangedSuccess(renewalDate)) {
                    if (isAdded && isVisible) {
                        PLYViewController.close(true)
                    }
                }

                // Returns the controls to their normal, non-loading state.
                hideProgress()
            }
            else -> super.observeState(state)
        }
    }

    //endregion

    //region ============= PLYViewController.Listener

    override fun onOpenExternalDeepLink(url: String) {
        // Any exception is caught, including when no activity can handle the view intent.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, url.toUri()))
        } catch (e: Exception) {
            PLYLogger.e("Unable to open $url", e)
        }
    }

    override fun onOpenPromoCode() {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(PLYStoreManager.promoCodeUrl)
                )
            )
        } catch (e: Exception) {
            PLYLogger.e("Unable to open store for promo code", e)
        }
    }

    /**
     * Only ActivityNotFoundException is caught. When no title is given, the URL's host is used as
     * the title.
     */
    override fun onOpenWebView(title: String?, url: String) {
        try {
            PLYManager.newEvent(PLYEvent.LinkOpened(url))
            if (requireContext().isTV()){
                startActivity(PLYTVLinkActivity.newIntent(requireContext(), url, title ?: url.toUri().host ?: ""))
            } else {
                startActivity(PLYWebViewActivity.newIntent(requireContext(), url, title ?: url.toUri().host ?: ""))
            }
        } catch (e: ActivityNotFoundException) {
            PLYLogger.e("Unable to display $url", e)
        }
    }

    override fun onOpenPresentation(presentationId: String) {
        // This fragment stops receiving purchase state updates before the nested presentation is
        // added; restoreState does not add them back.
        Fenteno.purchaseStateLiveData.removeObservers(viewLifecycleOwner)
        if (isAdded.not()) return

        // On TV, focus is blocked on this screen so the stacked one receives it; restoreState
        // unblocks it.
        if (requireContext().isTV()) {
            view?.isFocusable = false
            view?.isFocusableInTouchMode = false
            (view as ViewGroup).descendantFocusability =
                ViewGroup.FOCUS_BLOCK_DESCENDANTS
        }

        PLYViewController.current?.onHidden()
        val fragment = Fenteno.presentationFragment(presentationId)
        // The new fragment inherits the current presentation's background color, and its close
        // button color becomes the new spinner color.
        fragment.arguments?.putString("backgroundColor", PLYViewController.current?.presentation?.backgroundColor)
        fragment.arguments?.putString("progressColor", PLYViewController.current?.presentation?.closeButtonColor)

        (view?.parent as View?)?.let { parent ->
            parentFragmentManager.beginTransaction()
                .addToBackStack(null)
                .add(parent.id, fragment, "PresentationFragment")
                .commitAllowingStateLoss()
        } ?: run {
            // When the root view has a parent, the new fragment was added to that parent's
            // container through parentFragmentManager. Otherwise it goes into this fragment's own
            // childFragment container, which is made visible first. Both transactions are
            // back-stacked so onClose can pop them.
            val childFragment = view?.findViewById<FragmentContainerView>(R.id.childFragment)
            childFragment?.visibility = View.VISIBLE
            // add presentation to fragment in presentation
            childFragmentManager.beginTransaction()
                .addToBackStack(null)
                .add(R.id.childFragment, fragment, "PresentationFragment")
                .commitAllowingStateLoss()
        }
    }

    override fun onPurchase(plan: PLYPlan) {
        // Delegates to PLYPurchaseFragment.purchase; the outcome returns through observeState.
        purchase(plan)
    }

    override fun onRestore() {
        // The event is recorded before restoring; success comes back through observeState as
        // RestorationComplete.
        PLYManager.newEvent(PLYEvent.RestoreStarted)
        PLYManager.restorePurchases()
    }

    override fun onDisplayError(alertMessage: PLYAlertMessage) {
        displayAlert(alertMessage)
    }

    override fun onClose() {
        // readyToPurchase runs first, on every close path.
        PLYStoreManager.readyToPurchase()

        // Go back to previous state
        if (isAdded && (parentFragment?.childFragmentManager?.backStackEntryCount ?: 0) > 0) {
            // The parent fragment's child stack is popped first, for screens nested through its
            // childFragmentManager. Next comes this fragment manager's stack, and a back press is
            // used when that pop fails or no stack exists. onCloseFragment runs on each path, and
            // its closed flag turns the later onDetach call into a no-op.
            parentFragment?.childFragmentManager?.popBackStackImmediate()
            onCloseFragment()
        } else {
            if (isAdded && parentFragmentManager.backStackEntryCount > 0) {
                val isSuccess = parentFragmentManager.popBackStackImmediate()
                onCloseFragment()
                if (isSuccess.not()) activity?.onBackPressed()
            } else {
                onCloseFragment()
                activity?.onBackPressed()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The pop is asynchronous, and unlike onClose this path does not call
                // onCloseFragment itself.
                parentFragmentManager.popBackStack()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onRefresh() {
        // Reloads with the same arguments that onViewCreated used.
        getPresentation(arguments?.getString("presentationId"), arguments?.getString("productId"), arguments?.getString("planId"), arguments?.getString("template"))
    }

    //endregion

    override fun restoreState() {
        // Undoes the TV focus block set in onOpenPresentation and marks the current presentation
        // as displayed again.
        if (isAdded.not()) return

        if (requireContext().isTV()) {
            view?.isFocusable = true
            view?.isFocusableInTouchMode = true
            (view as ViewGroup).descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
            view?.requestFocus()
        }

        PLYViewController.current?.onDisplayed()
    }
    //endregion

    override fun hideProgress() {
        // Delegates entirely to PLYViewController.
        PLYViewController.resetToNormalState()
    }

    private fun onCloseFragment() {
        // onClose and onDetach can both reach here, and the flag makes the cleanup run once per
        // instance.
        if (closed) return
        closed = true

        PLYViewController.current?.onDestroy()

        // The last key is dropped and the new last key becomes current; for example, keys [A, B]
        // leave [A] with currentPresentationId set to A.
        if (PLYViewController.presentations.keys.isNotEmpty()) {
            PLYViewController.presentations.remove(PLYViewController.presentations.keys.last())

            if (PLYViewController.presentations.keys.isNotEmpty()) {
                PLYViewController.currentPresentationId = PLYViewController.presentations.keys.last()
                if (requireContext().getDeviceType() == "TV") {
                    PLYViewController.setupFocus()
                }
            }
        }

        // After this, PLYViewController callbacks no longer reach this fragment.
        PLYViewController.removeListener(this)

        // Only the root reports a result. A null result becomes CANCELLED, and the registered
        // handler is used in preference to the default. The handler and result are cleared
        // afterwards, but planToBuy is not.
        if (isRootFragment()) {
            if (PLYViewController.purchaseResult == null)
                PLYViewController.purchaseResult = PLYProductViewResult.CANCELLED

            val handler = PLYViewController.callbackResultHandler ?: PLYViewController.defaultCallbackResultHandler

            PLYViewController.purchaseResult?.let { result ->
                handler?.invoke(result, PLYViewController.planToBuy)
            }
            PLYViewController.callbackResultHandler = null
            PLYViewController.purchaseResult = null
        } else {
            // A non-root screen asks PLYViewController to restore the underlying presentation, in
            // a coroutine not tied to this fragment's ending lifecycle.
            GlobalScope.launch {
                PLYViewController.restoreState()
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        onCloseFragment()
    }

    /**
     * Called after onCloseFragment has removed its entry. The fragment is root only if no
     * presentations remain and both back stacks are empty; for example, closing a lone
     * presentation leaves [] and empty stacks, giving true. Any exception, such as
     * parentFragmentManager throwing when the fragment has no manager, also yields true.
     */
    private fun isRootFragment(): Boolean {
        try {
            if (PLYViewController.presentations.isNotEmpty())
                return false

            val parentFragmentChildrenCount =
                parentFragment?.childFragmentManager?.backStackEntryCount ?: 0

            if (parentFragmentChildrenCount != 0) return false
            if (parentFragmentManager.backStackEntryCount != 0) return false
            return true

        } catch (e: Exception) {
            // Do nothing
        }

        return true
    }

    /**
     * Declared here but read and set in onCloseFragment.
     */
    private var closed = false

    companion object {
        /**
         * Builds the argument bundle read by onViewCreated and onRefresh; null ids are stored as
         * null values.
         */
        fun newInstance(presentationId: String?, productId: String?, planId: String?): PLYTemplateFragment {
            return PLYTemplateFragment().apply {
                arguments = bundleOf(
                    "presentationId" to presentationId,
                    "productId" to productId,
                    "planId" to planId
                )
            }
        }
    }
}
