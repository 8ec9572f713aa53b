package io.fenteno.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import io.fenteno.ext.DistributionType
import io.fenteno.managers.PLYProductsManager
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * A plan of a product, as the back end describes it. Its price and periods come from the store's
 * details of `store_product_id`; without them every price helper gives "-" or null.
 */
@JsonClass(generateAdapter = true)
data class PLYPlan(
    @Json(name = "name") val name: String? = null,
    @Json(name = "id") val id: String = "",
    @Json(name = "vendor_id") val vendorId: String? = null,
    @Json(name = "store_product_id") val store_product_id: String? = null,
    @Json(name = "level") val level: Int? = null,
    @Json(name = "amazon") val amazonPeriod: AmazonPeriod? = null,
    @Json(name = "distribution_type") val type: DistributionType? = null
) {
    private fun details() = PLYProductsManager.storeProduct(store_product_id)

    private fun format(amount: Double?): String {
        amount ?: return NONE
        val format = NumberFormat.getCurrencyInstance(Locale.FRANCE)
        currencyCode()?.let { format.currency = Currency.getInstance(it) }
        return format.format(amount).replace('\u202F', ' ').replace('\u00A0', ' ')
    }

    fun price(): Double? = details()?.let { it.priceMicros / 1_000_000.0 }

    fun currencyCode(): String? = details()?.currencyCode

    fun period(): PLYPeriod? = PLYPeriod.parse(details()?.billingPeriod)

    fun hasFreeTrial(): Boolean = PLYPeriod.parse(details()?.freeTrialPeriod) != null

    fun hasIntroductoryPrice(): Boolean = details()?.introductoryPriceMicros != null && introductoryPeriod() != null

    fun introductoryPrice(): Double? = details()?.introductoryPriceMicros?.let { it / 1_000_000.0 }

    fun introductoryPeriod(): PLYPeriod? = PLYPeriod.parse(details()?.introductoryPricePeriod)

    fun introductoryDuration(): Int? = introductoryPeriod()?.value

    fun introductoryCycles(): Int? = details()?.introductoryPriceCycles

    fun localizedPrice(): String = format(price())

    /** The price and its period, e.g. "9,99 €/mois". */
    fun localizedFullPrice(): String = price()?.let { "${format(it)}/${localizedPeriod()}" } ?: NONE

    /** The period, without a count of 1: "mois", "3 mois", "an". */
    fun localizedPeriod(): String = period()?.let { describe(it, false) } ?: NONE

    /** The period with its count: "1 mois". */
    fun localizedDuration(): String = period()?.let { describe(it, true) } ?: NONE

    fun localizedTrialDuration(): String = PLYPeriod.parse(details()?.freeTrialPeriod)?.let { describe(it, true) } ?: NONE

    fun localizedIntroductoryPrice(): String = format(introductoryPrice())

    fun localizedIntroductoryPeriod(): String = introductoryPeriod()?.let { describe(it, false) } ?: NONE

    fun localizedFullIntroductoryPrice(): String =
        introductoryPrice()?.let { "${format(it)}/${localizedIntroductoryPeriod()}" } ?: NONE

    /** The whole introductory offer: its period times its cycles, e.g. 3 cycles of a month give "3 mois". */
    fun localizedIntroductoryDuration(): String = introductoryPeriod()?.let {
        describe(PLYPeriod(it.value * (introductoryCycles() ?: 1), it.unit), true)
    } ?: NONE

    fun durationInDays(): Double? = period()?.inDays()
    fun durationInWeeks(): Double? = period()?.inDays()?.div(7.0)
    fun durationInMonths(): Double? = period()?.inMonths()
    fun durationInQuarters(): Double? = period()?.inMonths()?.div(3.0)
    fun durationInYears(): Double? = period()?.inMonths()?.div(12.0)

    fun dailyEquivalentPrice(): String = equivalent(durationInDays())
    fun weeklyEquivalentPrice(): String = equivalent(durationInWeeks())
    fun monthlyEquivalentPrice(): String = equivalent(durationInMonths())
    fun yearlyEquivalentPrice(): String = equivalent(durationInYears())

    private fun equivalent(units: Double?): String {
        val price = price() ?: return NONE
        return if (units == null || units <= 0.0) NONE else format(price / units)
    }

    /**
     * What the other plan costs over this plan's period, minus this plan's price: positive when
     * this plan is cheaper. A yearly plan at 60 € against a monthly one at 10 € gives 60 €.
     */
    private fun saving(other: PLYPlan?): Pair<Double, Double>? {
        val price = price() ?: return null
        val months = durationInMonths() ?: return null
        val otherPrice = other?.price() ?: return null
        val otherMonths = other.durationInMonths()?.takeIf { it > 0.0 } ?: return null
        val otherOverPeriod = otherPrice * months / otherMonths
        if (otherOverPeriod <= 0.0) return null
        return Pair(otherOverPeriod - price, otherOverPeriod)
    }

    fun priceDifference(other: PLYPlan?): String = saving(other)?.let { format(abs(it.first)) } ?: NONE

    fun priceDifferencePercentage(other: PLYPlan?): String =
        saving(other)?.let { "${(abs(it.first) / it.second * 100).roundToInt()} %" } ?: NONE

    /** How much cheaper this plan is, in percent of the other's price; 0 % when it is not cheaper. */
    fun discountPercentage(other: PLYPlan?): String =
        saving(other)?.let { "${(it.first.coerceAtLeast(0.0) / it.second * 100).roundToInt()} %" } ?: NONE

    /** How much dearer this plan is, in percent of the other's price; 0 % when it is not dearer. */
    fun raisePercentage(other: PLYPlan?): String =
        saving(other)?.let { "${((-it.first).coerceAtLeast(0.0) / it.second * 100).roundToInt()} %" } ?: NONE

    private fun describe(period: PLYPeriod, withOne: Boolean): String {
        val count = period.value
        val word = when (period.unit) {
            PLYPeriodUnit.DAY -> if (count > 1) "jours" else "jour"
            PLYPeriodUnit.WEEK -> if (count > 1) "semaines" else "semaine"
            PLYPeriodUnit.MONTH -> "mois"
            PLYPeriodUnit.YEAR -> if (count > 1) "ans" else "an"
            null -> return NONE
        }
        return if (count == 1 && !withOne) word else "$count $word"
    }

    companion object {
        private const val NONE = "-"
    }
}

/** The plan's term on the Amazon store. */
@JsonClass(generateAdapter = true)
data class AmazonPeriod(val sku: String? = null, val period: String? = null)
