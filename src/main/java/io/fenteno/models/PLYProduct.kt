package io.fenteno.models

import android.content.Context
import android.text.format.DateFormat
import com.squareup.moshi.JsonClass
import io.fenteno.ext.StoreType
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** A product of the app (e.g. "premium") with its plans (monthly, yearly...). */
@JsonClass(generateAdapter = true)
data class PLYProduct(
    val vendorId: String? = null,
    val name: String? = null,
    val plans: List<PLYPlan> = emptyList()
)

/** An active subscription of the user. The dates are ISO-8601 strings, as the back end sends them. */
@JsonClass(generateAdapter = true)
data class PLYSubscription(
    val id: String? = null,
    val storeType: StoreType? = null,
    val purchaseToken: String? = null,
    val planId: String? = null,
    val cancelledAt: String? = null,
    val nextRenewalAt: String? = null,
    val plan: PLYPlan? = null
) {
    /** The next renewal; a subscription without one is taken as renewing now. */
    val renewalDate: Date
        get() = parseDate(nextRenewalAt) ?: Date()

    fun getFormattedRenewalDate(context: Context): String? =
        parseDate(nextRenewalAt)?.let { DateFormat.getDateFormat(context).format(it) }

    companion object {
        private fun isoFormat() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }

        fun formatDate(date: Date): String = isoFormat().format(date)

        fun parseDate(value: String?): Date? = try {
            value?.let { isoFormat().parse(it) }
        } catch (e: ParseException) {
            null
        }
    }
}

/** A subscription of the user with the plan and product it belongs to. */
data class PLYSubscriptionData(
    val data: PLYSubscription,
    val plan: PLYPlan,
    val product: PLYProduct?
)
