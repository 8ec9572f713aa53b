package io.fenteno.ext

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.fenteno.managers.PLYManager
import io.fenteno.managers.PLYProductsManager
import io.fenteno.managers.PLYStoreManager
import io.fenteno.models.PLYError
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYProduct
import io.fenteno.views.PLYPresentationActivity
import io.fenteno.views.PLYPurchaseFragment
import io.fenteno.views.template.PLYTemplateFragment
import io.fenteno.views.template.PLYViewController
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/** The SDK's entry point for the app. */
object Fenteno {
    /** The app's key for the paywall back end; set where the app starts. */
    @JvmStatic
    var apiKey: String? = null

    /** Gives the SDK the app's context and key; called where the app starts. */
    @JvmStatic
    fun start(context: Context, apiKey: String) {
        this.apiKey = apiKey
        PLYManager.setContext(context)
    }

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** The states of the purchase flow, observed by the paywall screens. */
    @JvmStatic
    val purchaseStateLiveData: MutableLiveData<State> by lazy { MutableLiveData<State>(State.Idle) }

    private val purchasedPlanLiveData: MutableLiveData<PLYPlan> by lazy { MutableLiveData<PLYPlan>() }

    /** A paywall deep link waiting until the app is ready (see setReadyToPurchase). */
    private var pendingPresentationVendorId: String? = null

    /**
     * False while the app shows something the SDK must not cover (an interstitial ad). Back to
     * true, a paywall asked by a deep link opens, and store purchases made outside a paywall are
     * taken.
     */
    @JvmStatic
    fun setReadyToPurchase(ready: Boolean) {
        if (ready) {
            PLYStoreManager.readyToPurchase()
            showPendingPresentation()
        } else {
            PLYStoreManager.setReadyToPurchase(false)
        }
    }

    /**
     * Takes a deep link the app was opened with. A link whose host is "ply" and whose path is
     * "/presentations/<id>" asks for that paywall, shown once the app is ready. Returns whether
     * the link was the SDK's.
     */
    @JvmStatic
    fun handle(uri: Uri): Boolean {
        if (uri.host != DEEPLINK_HOST) return false
        PLYManager.newEvent(PLYEvent.DeeplinkOpened(uri.toString()))
        val segments = uri.pathSegments
        if (segments.size == 2 && segments[0] == "presentations") {
            pendingPresentationVendorId = segments[1]
            if (PLYStoreManager.isReadyToPurchase) showPendingPresentation()
        }
        return true
    }

    private fun showPendingPresentation() {
        val presentationVendorId = pendingPresentationVendorId ?: return
        val context = PLYManager.context() ?: return
        pendingPresentationVendorId = null
        context.startActivity(PLYPresentationActivity.newIntent(context, presentationVendorId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** The handler of paywalls opened without their own (e.g. from a deep link). */
    @JvmStatic
    fun setDefaultPresentationResultHandler(listener: ProductViewResultListener) {
        PLYViewController.defaultCallbackResultHandler = { result, plan -> listener.onResult(result, plan) }
    }

    /**
     * A paywall showing the presentation `presentationVendorId` (the default one when null) of the
     * product `productVendorId`. `resultHandler` gets its result when it closes.
     */
    @JvmStatic
    @JvmOverloads
    fun presentationFragment(
        presentationVendorId: String? = null,
        productVendorId: String? = null,
        resultHandler: ProductViewResultListener? = null
    ): PLYPurchaseFragment {
        resultHandler?.let { handler ->
            PLYViewController.callbackResultHandler = { result, plan -> handler.onResult(result, plan) }
        }
        return PLYTemplateFragment.newInstance(presentationVendorId, productVendorId, null)
    }

    /** The user's active subscriptions, given on the main thread. */
    @JvmStatic
    fun getUserSubscriptions(listener: SubscriptionsListener) {
        MainScope().launch {
            try {
                PLYStoreManager.refreshPurchases()
                listener.onSuccess(PLYManager.storage.subscriptions)
            } catch (e: Exception) {
                listener.onFailure(e)
            }
        }
    }

    /** Identifies the user by the app's id for them; `callback` gets true on the main thread. */
    @JvmStatic
    @JvmOverloads
    fun userLogin(vendorId: String, callback: ((Boolean) -> Unit)? = null) {
        PLYManager.storage.vendorUserId = vendorId
        mainHandler.post { callback?.invoke(true) }
    }

    @JvmStatic
    fun userLogout() {
        PLYManager.storage.vendorUserId = null
    }

    @JvmStatic
    fun isAnonymous(): Boolean = PLYManager.storage.vendorUserId == null

    /** Each plan bought through the SDK. */
    @JvmStatic
    fun livePurchase(): LiveData<PLYPlan> = purchasedPlanLiveData

    @JvmStatic
    fun setLoginTappedHandler(handler: PLYLoginTappedListener) {
        PLYViewController.loginTappedHandler = { activity, onLoginSuccessful ->
            handler.onLoginTapped(activity, onLoginSuccessful)
        }
    }

    /** The known products, after asking the store for the details of their plans. */
    suspend fun allProducts(): List<PLYProduct> {
        val products = PLYManager.storage.products
        PLYProductsManager.fetchStoreProducts(products.flatMap { it.plans })
        return products
    }

    /** The plan of vendor id `vendorId`; throws PLYError.ProductNotFound when no product has it. */
    fun plan(vendorId: String): PLYPlan =
        PLYManager.storage.products.flatMap { it.plans }.firstOrNull { it.vendorId == vendorId }
            ?: throw PLYError.ProductNotFound

    internal fun purchasedPlan(plan: PLYPlan) {
        runOnMain { purchasedPlanLiveData.value = plan }
    }

    /** Posts a state of the purchase flow on the main thread, then Idle. */
    internal fun postState(state: State) {
        runOnMain {
            purchaseStateLiveData.value = state
            purchaseStateLiveData.value = State.Idle
        }
    }

    private fun runOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }

    private const val DEEPLINK_HOST = "ply"
}
