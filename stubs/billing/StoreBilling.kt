// Stand-in for the device's app store billing (Google Play Billing), which can't run here and is
// not rebuilt. It takes no payment: a purchase ends as cancelled and the user owns nothing. Only
// test code may set `paid` to true, to see a purchase go through. Product details (prices,
// periods) come from stubs/data/store/products.json, as a store's catalogue would.
package billing

import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.UUID

/** A product's details as the store gives them; prices in micros, periods in ISO-8601 ("P1M"). */
class StoreProductDetails(
    val productId: String,
    val priceMicros: Long,
    val currencyCode: String,
    val billingPeriod: String?,
    val freeTrialPeriod: String?,
    val introductoryPriceMicros: Long?,
    val introductoryPricePeriod: String?,
    val introductoryPriceCycles: Int?
)

class StorePurchase(val orderId: String, val productId: String, val purchaseToken: String, val purchaseTime: Long)

sealed class StorePurchaseResult {
    class Purchased(val purchase: StorePurchase) : StorePurchaseResult()
    /** The user left the store's sheet without paying. */
    object Cancelled : StorePurchaseResult()
    object ItemAlreadyOwned : StorePurchaseResult()
    object ItemUnavailable : StorePurchaseResult()
}

object StoreBilling {
    /** The store's catalogue, relative to the working directory. */
    @JvmStatic
    var catalogFile: File = File("stubs/data/store/products.json")

    /** False: the store takes no payment. Only tests set it to true. */
    @JvmStatic
    @Volatile
    var paid: Boolean = false

    private val owned = mutableListOf<StorePurchase>()

    @Synchronized
    fun queryProductDetails(productIds: Collection<String>): List<StoreProductDetails> {
        val file = catalogFile
        if (!file.isFile) return emptyList()
        val products = JSONArray(file.readText())
        return (0 until products.length()).map { products.getJSONObject(it) }
            .filter { it.getString("product_id") in productIds }
            .map { it.toDetails() }
    }

    /**
     * The store's purchase sheet. `replacing` is the token of the subscription the new one
     * replaces (a change of plan).
     */
    @Synchronized
    fun launchPurchase(productId: String, replacing: String? = null): StorePurchaseResult {
        if (queryProductDetails(listOf(productId)).isEmpty()) return StorePurchaseResult.ItemUnavailable
        if (owned.any { it.productId == productId }) return StorePurchaseResult.ItemAlreadyOwned
        if (!paid) return StorePurchaseResult.Cancelled
        val purchase = StorePurchase(
            orderId = "GPA." + UUID.randomUUID().toString().take(18),
            productId = productId,
            purchaseToken = UUID.randomUUID().toString(),
            purchaseTime = System.currentTimeMillis()
        )
        owned.removeAll { it.purchaseToken == replacing }
        owned.add(purchase)
        return StorePurchaseResult.Purchased(purchase)
    }

    /** The purchases the user owns. */
    @Synchronized
    fun queryPurchases(): List<StorePurchase> = owned.toList()

    /** Back to a store where nothing is owned and nothing is paid. */
    @JvmStatic
    @Synchronized
    fun reset() {
        owned.clear()
        paid = false
    }

    private fun JSONObject.toDetails() = StoreProductDetails(
        productId = getString("product_id"),
        priceMicros = getLong("price_micros"),
        currencyCode = getString("currency_code"),
        billingPeriod = optString("billing_period").ifEmpty { null },
        freeTrialPeriod = optString("free_trial_period").ifEmpty { null },
        introductoryPriceMicros = if (has("introductory_price_micros")) getLong("introductory_price_micros") else null,
        introductoryPricePeriod = optString("introductory_price_period").ifEmpty { null },
        introductoryPriceCycles = if (has("introductory_price_cycles")) getInt("introductory_price_cycles") else null
    )
}
