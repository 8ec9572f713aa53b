package io.fenteno.network

import com.squareup.moshi.JsonClass

/**
 * The plan's store details sent with a purchase event. The constructor takes the names the view
 * controller uses; the properties carry the names of the JSON fields.
 */
@JsonClass(generateAdapter = true)
class ProductProperty(
    price: Double? = null,
    currencyCode: String? = null,
    introPrice: Double? = null,
    introPeriod: String? = null,
    introDuration: Int? = null,
    introCycles: Int? = null,
    storeProductId: String? = null,
    vendorPlanId: String? = null,
) {
    val amount: Double? = price
    val currency: String? = currencyCode
    val introAmount: Double? = introPrice
    val introPeriod: String? = introPeriod
    val introDuration: Int? = introDuration
    val introCycles: Int? = introCycles
    val android_product_id: String? = storeProductId
    val vendorId: String? = vendorPlanId
}
