package io.fenteno.managers

import android.app.Activity
import billing.StoreBilling
import billing.StorePurchase
import billing.StorePurchaseResult
import io.fenteno.ext.Fenteno
import io.fenteno.ext.PLYEvent
import io.fenteno.ext.PLYLogger
import io.fenteno.ext.PLYProductViewResult
import io.fenteno.ext.PLYReceiptStatus
import io.fenteno.ext.State
import io.fenteno.ext.StoreType
import io.fenteno.models.PLYError
import io.fenteno.models.PLYPeriod
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYPurchaseResponse
import io.fenteno.models.PLYReceipt
import io.fenteno.models.PLYSubscription
import io.fenteno.views.template.PLYViewController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Calendar
import java.util.Date

/** The SDK's side of the app store: purchases, restores and what the user owns. */
object PLYStoreManager {
    var storeType: StoreType = StoreType.NONE
        private set

    /** Where the store redeems promo codes. */
    val promoCodeUrl: String
        get() = "https://play.google.com/redeem"

    /** False while the app asks the SDK to show nothing (e.g. under an interstitial ad). */
    @Volatile
    var isReadyToPurchase: Boolean = true
        private set

    fun isConnected(): Boolean = storeType != StoreType.NONE

    fun connect() {
        storeType = StoreType.GOOGLE_PLAY_STORE
    }

    fun setReadyToPurchase(ready: Boolean) {
        isReadyToPurchase = ready
    }

    /**
     * Called when a paywall closes: the store may be used again, and purchases made outside a
     * paywall (e.g. by redeeming a promo code) are taken now.
     */
    fun readyToPurchase() {
        isReadyToPurchase = true
        handlePendingPurchases()
    }

    /**
     * Opens the store's purchase of the plan. A plan of a product the user already subscribes to
     * replaces that subscription (a change of plan, which ends as PurchaseDeferred).
     */
    fun purchase(activity: Activity?, plan: PLYPlan) {
        val productId = plan.store_product_id
        if (productId == null) {
            post(State.Error(PLYError.ProductNotFound))
            return
        }
        val product = PLYManager.storage.products.firstOrNull { p -> p.plans.any { it.id == plan.id } }
        val replaced = PLYManager.storage.subscriptions.firstOrNull { s ->
            product != null && s.product?.vendorId == product.vendorId && s.plan.id != plan.id
        }
        when (val result = StoreBilling.launchPurchase(productId, replaced?.data?.purchaseToken)) {
            is StorePurchaseResult.Purchased -> {
                addReceipt(result.purchase)
                PLYManager.newEvent(PLYEvent.InAppPurchased(result.purchase.orderId, productId))
                refreshPurchases()
                Fenteno.purchasedPlan(plan)
                post(if (replaced != null) State.PurchaseDeferred else State.PurchaseComplete(plan))
            }
            StorePurchaseResult.Cancelled -> {
                PLYManager.newEvent(PLYEvent.PurchaseCancelled)
                post(State.Cancelled)
            }
            StorePurchaseResult.ItemAlreadyOwned -> post(State.Error(PLYError.Application("Vous êtes déjà abonné à cette offre.")))
            StorePurchaseResult.ItemUnavailable -> post(State.Error(PLYError.ProductNotFound))
        }
    }

    /** Takes back what the user owns in the store: RestorationComplete, or an error when nothing is owned. */
    suspend fun restore() {
        val purchases = withContext(Dispatchers.IO) { StoreBilling.queryPurchases() }
        purchases.forEach { addReceipt(it) }
        refreshPurchases()
        val plan = PLYManager.storage.subscriptions.firstOrNull()?.plan
        if (plan == null) {
            post(State.Error(PLYError.NoPurchaseToRestore))
        } else {
            post(State.RestorationComplete(plan))
        }
    }

    /**
     * The user's active subscriptions from the store's purchases of known plans; each renews one
     * period after the last renewal, starting from the purchase.
     */
    fun refreshPurchases() {
        val plans = PLYManager.storage.products.flatMap { it.plans }
        val subscriptions = StoreBilling.queryPurchases().mapNotNull { purchase ->
            val plan = plans.firstOrNull { it.store_product_id == purchase.productId } ?: return@mapNotNull null
            PLYSubscription(
                id = purchase.orderId,
                storeType = storeType,
                purchaseToken = purchase.purchaseToken,
                planId = plan.id,
                nextRenewalAt = nextRenewal(purchase.purchaseTime, plan)?.let { PLYSubscription.formatDate(it) },
                plan = plan
            )
        }
        PLYManager.storage.purchases = PLYPurchaseResponse(subscriptions, emptyList())
    }

    private fun nextRenewal(purchaseTime: Long, plan: PLYPlan): Date? {
        val period = plan.period() ?: PLYPeriod.parse("P1M")!!
        val calendar = Calendar.getInstance().apply { timeInMillis = purchaseTime }
        val now = System.currentTimeMillis()
        do {
            period.addTo(calendar)
        } while (calendar.timeInMillis <= now)
        return calendar.time
    }

    private fun addReceipt(purchase: StorePurchase) {
        val receipts = PLYManager.storage.receipts
        if (receipts.none { it.id == purchase.purchaseToken }) {
            PLYManager.storage.receipts = receipts + PLYReceipt(purchase.purchaseToken, PLYReceiptStatus.VALID)
            PLYManager.newEvent(PLYEvent.ReceiptValidated)
        }
    }

    /** Store purchases the SDK has no receipt of, made outside a paywall: handed to the default result handler. */
    private fun handlePendingPurchases() {
        val known = PLYManager.storage.receipts.map { it.id }.toSet()
        val pending = StoreBilling.queryPurchases().filter { it.purchaseToken !in known }
        if (pending.isEmpty()) return
        pending.forEach { addReceipt(it) }
        refreshPurchases()
        val plans = PLYManager.storage.products.flatMap { it.plans }
        pending.forEach { purchase ->
            val plan = plans.firstOrNull { it.store_product_id == purchase.productId }
            PLYLogger.d("Purchase made outside a paywall: ${purchase.productId}")
            plan?.let { Fenteno.purchasedPlan(it) }
            PLYViewController.defaultCallbackResultHandler?.invoke(PLYProductViewResult.PURCHASED, plan)
        }
    }

    /** Posts a state on the main thread, then Idle so later observers get no stale outcome. */
    private fun post(state: State) {
        Fenteno.postState(state)
    }
}
