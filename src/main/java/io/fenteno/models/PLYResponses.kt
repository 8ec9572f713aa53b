package io.fenteno.models

import com.squareup.moshi.JsonClass
import io.fenteno.ext.PLYReceiptStatus
import io.fenteno.ext.StoreType

/** A one-time purchase the user owns. */
@JsonClass(generateAdapter = true)
data class PLYNonConsumable(
    val id: String? = null,
    val storeType: StoreType? = null,
    val purchaseToken: String? = null,
    val planId: String? = null,
    val plan: PLYPlan? = null
)

/** The receipt of a purchase, as validated. */
@JsonClass(generateAdapter = true)
data class PLYReceipt(
    val id: String,
    val validationStatus: PLYReceiptStatus? = null,
    val errorMessage: String? = null
)

@JsonClass(generateAdapter = true)
data class PLYReceiptResponse(val receipt: PLYReceipt? = null)

/** What the user owns: active subscriptions and one-time purchases. */
@JsonClass(generateAdapter = true)
data class PLYPurchaseResponse(
    val subscriptions: List<PLYSubscription>? = null,
    val nonConsumables: List<PLYNonConsumable>? = null
)

/** The user sent when a user registers: the vendor's id for that user. */
@JsonClass(generateAdapter = true)
data class UserData(val vendorId: String? = null)

@JsonClass(generateAdapter = true)
data class PLYUserDataRegistration(val userData: UserData)
