package io.fenteno.managers

import android.content.Context
import android.content.SharedPreferences
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import io.fenteno.models.PLYProduct
import io.fenteno.models.PLYPurchaseResponse
import io.fenteno.models.PLYReceipt
import io.fenteno.models.PLYSubscriptionData

/**
 * What the SDK keeps between runs, in its own preferences: the user's vendor id, the products the
 * back end offered, what the user owns and the receipts already handled. Stored as JSON through
 * the models' adapters.
 */
class PLYStorage {
    private var preferences: SharedPreferences? = null
    /** A plain Moshi: its enum adapters take nulls (the provider's, with their fallbacks, don't). */
    private val moshi by lazy { Moshi.Builder().build() }
    private val productsAdapter by lazy {
        moshi.adapter<List<PLYProduct>>(Types.newParameterizedType(List::class.java, PLYProduct::class.java))
    }
    private val receiptsAdapter by lazy {
        moshi.adapter<List<PLYReceipt>>(Types.newParameterizedType(List::class.java, PLYReceipt::class.java))
    }
    private val purchasesAdapter by lazy { moshi.adapter(PLYPurchaseResponse::class.java) }

    var vendorUserId: String? = null
        set(value) {
            field = value
            preferences?.edit()?.putString(KEY_USER, value)?.apply()
        }

    var products: List<PLYProduct> = emptyList()
        set(value) {
            field = value
            preferences?.edit()?.putString(KEY_PRODUCTS, productsAdapter.toJson(value))?.apply()
        }

    var purchases: PLYPurchaseResponse = PLYPurchaseResponse()
        set(value) {
            field = value
            preferences?.edit()?.putString(KEY_PURCHASES, purchasesAdapter.toJson(value))?.apply()
        }

    var receipts: List<PLYReceipt> = emptyList()
        set(value) {
            field = value
            preferences?.edit()?.putString(KEY_RECEIPTS, receiptsAdapter.toJson(value))?.apply()
        }

    /** The active subscriptions with their plan and product; one whose plan is unknown is left out. */
    val subscriptions: List<PLYSubscriptionData>
        get() = purchases.subscriptions.orEmpty().mapNotNull { subscription ->
            val plan = subscription.plan ?: products.flatMap { it.plans }.firstOrNull { it.id == subscription.planId }
            plan?.let { PLYSubscriptionData(subscription, it, products.firstOrNull { p -> p.plans.any { pl -> pl.id == it.id } }) }
        }

    fun load(context: Context) {
        if (preferences != null) return
        val prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        vendorUserId = prefs.getString(KEY_USER, null)
        prefs.getString(KEY_PRODUCTS, null)?.let { products = productsAdapter.fromJson(it).orEmpty() }
        prefs.getString(KEY_PURCHASES, null)?.let { purchases = purchasesAdapter.fromJson(it) ?: PLYPurchaseResponse() }
        prefs.getString(KEY_RECEIPTS, null)?.let { receipts = receiptsAdapter.fromJson(it).orEmpty() }
        preferences = prefs
    }

    /** Adds the products of a presentation; a product already known (same vendor id) is replaced. */
    fun addProducts(newProducts: List<PLYProduct>) {
        if (newProducts.isEmpty()) return
        val ids = newProducts.map { it.vendorId }.toSet()
        products = products.filterNot { it.vendorId in ids } + newProducts
    }

    /** Forgets everything, in memory and in the preferences. */
    fun clear() {
        preferences?.edit()?.clear()?.apply()
        vendorUserId = null
        products = emptyList()
        purchases = PLYPurchaseResponse()
        receipts = emptyList()
    }

    private companion object {
        const val PREFERENCES = "fenteno"
        const val KEY_USER = "vendor_user_id"
        const val KEY_PRODUCTS = "products"
        const val KEY_PURCHASES = "purchases"
        const val KEY_RECEIPTS = "receipts"
    }
}
