/*
 * Holds shared state for the presentation screens and routes user actions from views to registered
 * listeners and app-supplied handlers. Presentations are stored by id, and `current` resolves the
 * one named by currentPresentationId, so most calls act on that presentation only. Listeners are
 * kept in registration order. Most actions go only to the last one, while close(all = true) and a
 * cancelled purchase reach all of them. PresentationProperties owns the container views of one
 * presentation and tracks its selected plan and presentation, moving views between normal and
 * selected states when a selection changes. View updates run on the Main dispatcher.
 */
package io.fenteno.views.template

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.fenteno.ext.ActionType
import io.fenteno.ext.ComponentState
import io.fenteno.ext.PLYAlertMessage
import io.fenteno.ext.PLYEvent
import io.fenteno.ext.PLYLogger
import io.fenteno.ext.PLYProductViewResult
import io.fenteno.ext.Fenteno
import io.fenteno.managers.PLYManager
import io.fenteno.models.PLYError
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYPresentation
import io.fenteno.models.PLYProduct
import io.fenteno.network.ProductProperty
import io.fenteno.views.template.containers.CarouselView
import io.fenteno.views.template.containers.ContainerView
import io.fenteno.views.template.models.Action
import io.fenteno.views.template.models.Component
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal object PLYViewController {
    /**
     * Reading this before it is set throws, which is why `current` checks isInitialized instead of
     * reading it.
     */
    lateinit var currentPresentationId: String
    val current: PresentationProperties?
        get() {
            // Null both when no id has been set yet and when the id has no entry in presentations.
            return if (::currentPresentationId.isInitialized) presentations[currentPresentationId] else null
        }
    /**
     * Keyed by presentation id; LinkedHashMap keeps entries in insertion order.
     */
    val presentations = LinkedHashMap<String, PresentationProperties>()
    /**
     * Order matters: the last registered listener is treated as the front screen and receives most
     * single-target calls.
     */
    private val listeners = mutableListOf<Listener>()
    /**
     * When set, onPurchase waits for this handler's callback instead of telling the listener
     * directly; a true result clears it, so the next purchase goes straight to the listener.
     */
    var purchaseCompletionHandler: ((FragmentActivity?, (Boolean) -> Unit) -> Unit)? = null
    var callbackResultHandler: ((PLYProductViewResult, PLYPlan?) -> Unit)? = null
    var defaultCallbackResultHandler: ((PLYProductViewResult, PLYPlan?) -> Unit)? = null
    var loginTappedHandler: ((FragmentActivity?, (Boolean) -> Unit) -> Unit)? = null
    var purchaseResult: PLYProductViewResult? = null
    /**
     * A view paired with the state it should return to; resetToNormalState consumes it and sets it
     * back to null.
     */
    var viewWithAction: Pair<FentenoView<*>, ComponentState>? = null
    var planToBuy: PLYPlan? = null

    interface Listener {
        fun onPurchase(plan: PLYPlan)
        fun onRestore()
        fun onOpenPresentation(presentationVendorId: String)
        fun onOpenPromoCode()
        fun onOpenWebView(title: String?, url: String)
        fun onOpenExternalDeepLink(url: String)
        fun onClose()
        fun hideProgress()
        fun onRefresh()
        fun onDisplayError(alertMessage: PLYAlertMessage)
        fun restoreState()
    }

    /**
     * The most recently registered listener that is also a Fragment; its activity is what the
     * login and purchase handlers receive, and null if no such listener exists.
     */
    val currentFragment: Fragment?
        get() {
            return listeners.filterIsInstance<Fragment>().lastOrNull()
        }

    fun addContainer(containerView: ContainerView<*>) {
        current?.addContainer(containerView)
    }

    /**
     * A duplicate add is ignored, so a listener keeps its original position and gets each call
     * once.
     */
    fun addListener(listener: Listener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /**
     * Starts on Default, but PresentationProperties.applyDimensionsConstraints switches to Main
     * itself before touching views.
     */
    suspend fun applyDimensionsConstraints() = withContext(Dispatchers.Default) {
        current?.applyDimensionsConstraints()
    }

    /**
     * A null plan id does nothing. The switch to Main is needed because the PresentationProperties
     * version updates views without changing threads.
     */
    suspend fun applySelectedForPlan(component: Component?, planVendorId: String?, reset: Boolean = false) {
        withContext(Dispatchers.Main) {
            planVendorId ?: return@withContext

            current?.applySelectedForPlan(
                component = component,
                planVendorId = planVendorId,
                reset = reset,
            )
        }
    }

    /**
     * Runs on Default because the inner version may wait 500 ms and switches to Main itself for
     * the view updates.
     */
    suspend fun applySelectedForPresentation(component: Component?, presentationVendorId: String?, reset: Boolean = false) {
        withContext(Dispatchers.Default) {
            presentationVendorId ?: return@withContext

            current?.applySelectedForPresentation(
                component = component,
                presentationVendorId = presentationVendorId,
                reset = reset,
            )
        }
    }

    fun close(all: Boolean = false) {
        if (all) {
            // Iterates over a copy, so listeners that unregister inside onClose do not disturb the
            // loop; newest closes first, e.g. [A, B, C] closes C, then B, then A.
            listeners.toList().asReversed().forEachIndexed { _, listener ->
                listener.onClose()
            }
        } else {
            listeners.lastOrNull()?.onClose()
        }
    }

    /**
     * Searches the plans of all stored products and returns the first whose vendorId matches; a
     * null id or no match gives null.
     */
    fun getPlan(planVendorId: String?) : PLYPlan? {
        planVendorId ?: return null

        return PLYManager.storage.products.flatMap { it.plans }.firstOrNull { it.vendorId == planVendorId }
    }

    fun login() {
        // The event is sent before the handler runs, whether or not the user ends up logged in.
        PLYManager.newEvent(PLYEvent.LoginTapped)

        loginTappedHandler?.invoke(currentFragment?.activity) { isLoggedIn ->
            if (isLoggedIn) {
                if (Fenteno.isAnonymous()) {
                    PLYLogger.e(
                        "Your loginTappedHandler returned that you loggedIn your user but " +
                                "Fenteno is still in anonymous mode. Make sure you called " +
                                "`Fenteno.userLogin()` before calling back the handler."
                    )
                    return@invoke
                }

                listeners.lastOrNull()?.onRefresh()
            }
        }
    }

    fun navigate(action: Action) {
        val url = action.url

        // The prefix test also covers "https"; a null url matches neither branch and nothing is
        // opened.
        if (url?.startsWith("http") == true) {
            listeners.lastOrNull()?.onOpenWebView(action.title, url)
        } else {
            // Any other URL is opened as an external deeplink
            url?.let {
                listeners.lastOrNull()?.onOpenExternalDeepLink(url)
            }
        }
    }

    fun onPurchase(planVendorId: String?) {
        // An explicit id wins; otherwise the presentation's selected plan is used.
        val vendorId = planVendorId ?: current?.selectedPlanId

        val plan = PLYManager.storage.products.flatMap { it.plans }.firstOrNull { it.vendorId == vendorId }

        // An unknown plan reports ProductNotFound on the front screen and sends no purchase event.
        if (plan == null) {
            listeners.lastOrNull()?.onDisplayError(
                PLYAlertMessage.InAppError(error = PLYError.ProductNotFound)
            )
            return
        }

        // The product that owns the plan is found separately so it can be reported with the
        // PurchaseTapped event.
        val subscription: PLYProduct? = PLYManager.storage.products.firstOrNull { product ->
            product.plans.any { it.vendorId == vendorId }
        }

        PLYManager.newEvent(PLYEvent.PurchaseTapped(
            plan = subscription,
            productProperty = ProductProperty(
                price = plan.price(),
                currencyCode = plan.currencyCode(),
                introPrice = plan.introductoryPrice(),
                introPeriod = plan.introductoryPeriod()?.unit?.value,
                introDuration = plan.introductoryDuration(),
                introCycles = plan.introductoryCycles(),
                storeProductId = plan.store_product_id,
                vendorPlanId = plan.vendorId,
            )
        ))

        // `let` returns the Unit from invoke, so the elvis branch runs only when no handler is
        // set.
        purchaseCompletionHandler?.let { handler ->
            handler.invoke(currentFragment?.activity) { success ->
                if (success) {
                    purchaseCompletionHandler = null
                    listeners.lastOrNull()?.onPurchase(plan)
                } else {
                    PLYManager.newEvent(PLYEvent.PurchaseCancelledByApp)
                    // A cancelled purchase hides progress on every listener, not just the front
                    // one.
                    listeners.forEach { it.hideProgress() }
                }
            }
        } ?: listeners.lastOrNull()?.onPurchase(plan)
    }

    fun openPresentation(id: String?) {
        // Falls back to the selected presentation; if both are null it returns without sending an
        // event.
        val presentationVendorId = id ?: current?.selectedPresentationId ?: return

        PLYManager.newEvent(PLYEvent.PresentationOpened(presentationVendorId))
        listeners.lastOrNull()?.onOpenPresentation(presentationVendorId)
    }

    fun openPromoCode() {
        listeners.lastOrNull()?.onOpenPromoCode()
    }

    fun resetToNormalState() {
        // For a recorded view, it first goes to normal and then to its saved state, e.g. a saved
        // selected state ends selected again. Without a recorded view, every container of the
        // current presentation goes to normal; children are not touched here.
        viewWithAction?.let {
            it.first.updateState(ComponentState.normal)
            it.first.updateState(it.second)
            viewWithAction = null
        } ?: run {
            current?.containers?.forEach {
                it.updateState(ComponentState.normal)
            }
        }
    }

    fun restore() {
        listeners.lastOrNull()?.onRestore()
    }

    suspend fun restoreState() {
        current?.restoreState()
    }

    fun setupFocus() {
        current?.setupFocus()
    }

    fun updateAllLabels() {
        current?.containers?.forEach {
            it.updateLabels()
        }
    }

    /**
     * Being a data class, equality and hashCode cover all four properties, including the mutable
     * containers list and the selection ids.
     */
    data class PresentationProperties(
        val presentation: PLYPresentation,
        val containers: MutableList<ContainerView<*>> = mutableListOf(),
        var selectedPlanId: String? = null,
        var selectedPresentationId: String? = null,
    ) {
        /**
         * Works on a copy of containers, and only containers reporting isSetup are returned; every
         * method below acts only on these.
         */
        fun containersSetup(): List<ContainerView<*>> {
            return containers.toList().filter { it.isSetup }
        }

        fun hasComponent(component: Component?): Boolean {
            // A null component counts as present, so a selection without a source component is
            // never rejected here.
            component ?: return true

            val containerComponent = containersSetup().firstOrNull { it.component == component }
            val childrenComponent = containersSetup().flatMap { it.children }.firstOrNull { it.component == component }

            // True when the component belongs to a set-up container or to one of its direct
            // children.
            return !(containerComponent == null && childrenComponent == null)
        }

        fun onDisplayed() {
            containersSetup().forEach {
                it.onDisplayed()
            }
        }

        fun onHidden() {
            containersSetup().forEach {
                it.onHidden()
            }
        }

        fun onDestroy() {
            containersSetup().forEach {
                it.onDestroy()
            }
        }

        fun addContainer(containerView: ContainerView<*>) {
            if (!containers.contains(containerView)) {
                containers.add(containerView)
            }
        }

        suspend fun applyDimensionsConstraints() {
            withContext(Dispatchers.Main) {
                containersSetup().forEach {
                    it.applyDimensionsConstraints()
                }
            }
        }

        /**
         * Clearing each id first stops the equal-id early return in the apply methods from
         * skipping the reapply. reset = true resets other containers and skips the old-selection
         * removal. The calls go through the controller, so they act on `current`, which may be a
         * different PresentationProperties than this one.
         */
        suspend fun restoreState(): Unit? {
            val oldPlanId: String? = selectedPlanId
            selectedPlanId = null
            PLYViewController.applySelectedForPlan(null, oldPlanId, true)

            val oldPresentationId: String? = selectedPresentationId
            selectedPresentationId = null
            PLYViewController.applySelectedForPresentation(null, oldPresentationId, true)

            return withContext(Dispatchers.Main) {
                listeners.lastOrNull()?.restoreState()
            }
        }

        /**
         * The lists are built on the caller's thread; only the state changes switch to Main.
         */
        suspend fun removeSelectedForPresentation(presentationVendorId: String) {
            // Views whose open_presentation action names no presentation follow the new one, so
            // they stay selected.
            val childrenToReset: List<FentenoView<*>> = containersSetup().flatMap { it.children }
                .filter { it.component.action?.presentationVendorId == presentationVendorId }

            val containersToReset: List<ContainerView<*>> = containersSetup()
                .filter { it.component.action?.presentationVendorId == presentationVendorId }

            // Runs only after the selected state was applied, so the old presentation's views go
            // back to normal after the new one is selected.
            withContext(Dispatchers.Main) {
                childrenToReset.forEach {
                    it.updateState(ComponentState.normal)
                }
                containersToReset.forEach {
                    it.updateState(ComponentState.normal)
                }
            }
        }

        /**
         * Does not switch threads; it is reached from applySelectedForPlan, which the controller
         * runs on Main.
         */
        fun removeSelectedForPlan(planVendorId: String) {
            // Views whose purchase action names no plan follow the new plan, so they stay selected.
            val childrenToReset: List<FentenoView<*>> = containersSetup().flatMap { it.children }
                .filter { it.component.action?.planVendorId == planVendorId }

            val containersToReset: List<ContainerView<*>> = containersSetup()
                .filter { it.component.action?.planVendorId == planVendorId }

            childrenToReset.forEach {
                it.updateState(ComponentState.normal)
            }
            containersToReset.forEach {
                it.updateState(ComponentState.normal)
            }
        }

        /**
         * Example: with "p1" selected, choosing "p2" without reset sends PresentationSelected,
         * selects views naming "p2" or naming no presentation on an open_presentation action,
         * informs each carousel, then returns views naming "p1" to normal. Choosing "p1" again
         * returns at once.
         */
        suspend fun applySelectedForPresentation(component: Component?, presentationVendorId: String, reset: Boolean) {
            if (selectedPresentationId == presentationVendorId) return

            if (!hasComponent(component)) return

            val oldPresentationId: String? = selectedPresentationId

            // The new id is stored before any view changes, including before the possible 500 ms
            // wait, so a repeat call for the same id returns early during that wait.
            selectedPresentationId = presentationVendorId

            PLYManager.newEvent(PLYEvent.PresentationSelected(presentationVendorId))

            val presentationContainers: List<CarouselView> = containersSetup().filterIsInstance<CarouselView>()

            val childrenToUpdate: List<FentenoView<*>> = containersSetup().flatMap { it.children }
                .filter { it.component.action?.presentationVendorId == presentationVendorId || (it.component.action?.type == ActionType.open_presentation && it.component.action?.presentationVendorId == null) }

            val containersToUpdate: List<ContainerView<*>> = containersSetup()
                .filter { it.component.action?.presentationVendorId == presentationVendorId || (it.component.action?.type == ActionType.open_presentation && it.component.action?.presentationVendorId == null) }

            // With reset, every set-up container whose action does not name this presentation goes
            // to normal, including containers with no action at all; children are not reset here.
            val containersToReset: List<ContainerView<*>> = if (reset) {
                containersSetup()
                    .filter { it.component.action?.presentationVendorId != presentationVendorId }
            } else listOf()

            if (childrenToUpdate.isEmpty() && containersToUpdate.isEmpty()) {
                // Nothing matches yet: wait before updating the states
                delay(500)
            }

            withContext(Dispatchers.Main) {
                containersToReset.forEach {
                    it.updateState(ComponentState.normal)
                }
                childrenToUpdate.forEach {
                    it.updateState(ComponentState.selected)
                }
                containersToUpdate.forEach {
                    it.updateState(ComponentState.selected)
                }
                presentationContainers.forEach {
                    it.selectedPresentation(presentationVendorId)
                }
            }

            // Remove selected state from the previously selected presentation
            if (!reset && oldPresentationId != null) {
                removeSelectedForPresentation(oldPresentationId)
            }
        }

        /**
         * Same flow as applySelectedForPresentation, but it never waits and never changes threads,
         * so it must be called on Main. Purchase actions that name no plan follow whichever plan
         * is selected.
         */
        fun applySelectedForPlan(component: Component?, planVendorId: String, reset: Boolean) {
            if (selectedPlanId == planVendorId) return

            if (!hasComponent(component)) return

            val oldPlanId: String? = selectedPlanId

            selectedPlanId = planVendorId

            PLYManager.newEvent(PLYEvent.PlanSelected(planVendorId))

            // With reset, every set-up container whose action does not name this plan, including
            // action-less ones, goes to normal before the new selection is applied.
            val containersToReset: List<ContainerView<*>> = if (reset) {
                containersSetup()
                    .filter { it.component.action?.planVendorId != planVendorId }
            } else listOf()

            val presentationContainers: List<CarouselView> = containersSetup().filterIsInstance<CarouselView>()

            val childrenToUpdate: List<FentenoView<*>> = containersSetup().flatMap { it.children }
                .filter { it.component.action?.planVendorId == planVendorId || (it.component.action?.type == ActionType.purchase && it.component.action?.planVendorId == null) }

            val containersToUpdate: List<ContainerView<*>> = containersSetup()
                .filter { it.component.action?.planVendorId == planVendorId || (it.component.action?.type == ActionType.purchase && it.component.action?.planVendorId == null) }

            containersToReset.forEach {
                it.updateState(ComponentState.normal)
            }
            childrenToUpdate.forEach {
                it.updateState(ComponentState.selected)
            }
            containersToUpdate.forEach {
                it.updateState(ComponentState.selected)
            }
            presentationContainers.forEach {
                it.selectedPlan(planVendorId)
            }

            // Remove selected state from the previously selected plan
            if (!reset && oldPlanId != null) {
                removeSelectedForPlan(oldPlanId)
            }
        }

        fun setupFocus() {
            // Focus goes to the first container whose action is not select_presentation. Then the
            // first such child requests focus too, so the child's request is the later of the two.
            val containerWithAction = containersSetup().filter { it.component.action != null }
            containerWithAction.firstOrNull { it.component.action?.type != ActionType.select_presentation }?.componentView?.requestFocus()

            val childrenWithAction = containersSetup().flatMap { it.children }.filter { it.component.action != null }
            childrenWithAction.firstOrNull { it.component.action?.type != ActionType.select_presentation }?.componentView?.requestFocus()
        }
    }
}
