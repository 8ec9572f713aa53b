package io.fenteno.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PlanProperty(val vendorId: String? = null)

@JsonClass(generateAdapter = true)
data class PresentationProperty(val vendorId: String? = null)

@JsonClass(generateAdapter = true)
data class TransactionPayment(val productIdentifier: String? = null, val quantity: Int = 1)

@JsonClass(generateAdapter = true)
data class TransactionProperty(
    val originalTransactionIdentifier: String? = null,
    val payment: TransactionPayment? = null
)

@JsonClass(generateAdapter = true)
data class ErrorProperties(val message: String? = null)

@JsonClass(generateAdapter = true)
data class UrlProperty(val url: String? = null)

@JsonClass(generateAdapter = true)
data class DeeplinkProperty(val url: String? = null)

/** Why a purchase did not go through: the user left the store sheet, or the app refused it. */
enum class CancellationReason {
    USER, APP
}
