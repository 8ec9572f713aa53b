/*
 * Holds the optional properties attached to an event, keyed by the JSON names in the annotations.
 * It turns them into a plain map through a JSON round trip: Moshi writes the object as text,
 * org.json parses that text, and the imported toMap extension converts the parsed object.
 */
package io.fenteno.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import io.fenteno.views.toMap
import org.json.JSONObject

@JsonClass(generateAdapter = true)
data class EventProperties(
    @Json(name = "error") val error: ErrorProperties? = null,
    @Json(name = "transaction") val transaction: TransactionProperty? = null,
    @Json(name = "url") val url: UrlProperty? = null,
    @Json(name = "payment") val payment: TransactionPayment? = null,
    @Json(name = "product") val product: ProductProperty? = null,
    @Json(name = "displayed_presentation") val displayedPresentation: String? = null,
    @Json(name = "plan") val plan: PlanProperty? = null,
    @Json(name = "presentation") val presentation: PresentationProperty? = null,
    @Json(name = "reason") val cancellationReason: CancellationReason? = null,
    @Json(name = "deeplink") val deeplink: DeeplinkProperty? = null
) {
    /**
     * Any exception thrown while writing or parsing makes the result null instead of propagating.
     */
    fun toMap(): Map<String, Any>? = kotlin.runCatching {
        val moshi = Moshi.Builder().build()
        val eventProperties = moshi.adapter(EventProperties::class.java).toJson(this)
        JSONObject(eventProperties).toMap()
    }.getOrNull()
}
