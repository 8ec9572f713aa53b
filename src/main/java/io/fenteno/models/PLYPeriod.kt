package io.fenteno.models

/** A store billing period, read from its ISO-8601 form ("P1M", "P7D", "P1Y", "P2W"). */
data class PLYPeriod(val value: Int, val unit: PLYPeriodUnit?) {

    /** The length in days: a month counts 30 days, a year 365. */
    fun inDays(): Double = value * when (unit) {
        PLYPeriodUnit.DAY -> 1.0
        PLYPeriodUnit.WEEK -> 7.0
        PLYPeriodUnit.MONTH -> 30.0
        PLYPeriodUnit.YEAR -> 365.0
        null -> 0.0
    }

    /** The length in months: a month is 30 days, so 7 days make 7/30 of a month. */
    fun inMonths(): Double = when (unit) {
        PLYPeriodUnit.MONTH -> value.toDouble()
        PLYPeriodUnit.YEAR -> value * 12.0
        else -> inDays() / 30.0
    }

    /** Moves the calendar one period on. */
    fun addTo(calendar: java.util.Calendar) {
        when (unit) {
            PLYPeriodUnit.DAY -> calendar.add(java.util.Calendar.DAY_OF_YEAR, value)
            PLYPeriodUnit.WEEK -> calendar.add(java.util.Calendar.DAY_OF_YEAR, 7 * value)
            PLYPeriodUnit.MONTH -> calendar.add(java.util.Calendar.MONTH, value)
            PLYPeriodUnit.YEAR -> calendar.add(java.util.Calendar.YEAR, value)
            null -> calendar.add(java.util.Calendar.MONTH, 1)
        }
    }

    companion object {
        private val ISO = Regex("^P(\\d+)([DWMY])$")

        fun parse(iso: String?): PLYPeriod? {
            val match = ISO.matchEntire(iso?.trim()?.uppercase() ?: return null) ?: return null
            val value = match.groupValues[1].toInt().takeIf { it > 0 } ?: return null
            return PLYPeriod(value, PLYPeriodUnit.values().first { it.code == match.groupValues[2] })
        }
    }
}

enum class PLYPeriodUnit(val value: String, val code: String) {
    DAY("day", "D"), WEEK("week", "W"), MONTH("month", "M"), YEAR("year", "Y")
}
