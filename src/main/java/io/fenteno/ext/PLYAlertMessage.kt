/*
 * Turns paywall outcomes into alert text resolved from string resources when shown. Error and
 * option-change alerts carry data that picks between two strings.
 */
package io.fenteno.ext

import android.content.Context
import io.fenteno.R
import io.fenteno.models.PLYError

/** The alerts a paywall shows; each gives its text in the app's language. */
sealed class PLYAlertMessage {
    abstract fun message(context: Context): String

    class InAppError(val error: PLYError) : PLYAlertMessage() {
        override fun message(context: Context): String = when {
            // NoPurchaseToRestore has its own text; any other error shows its own message, or the
            // generic alert when that message is null or blank.
            error is PLYError.NoPurchaseToRestore -> context.getString(R.string.ply_no_purchase_to_restore)
            else -> error.message?.takeIf { it.isNotBlank() } ?: context.getString(R.string.ply_alert_error)
        }
    }

    object InAppSuccess : PLYAlertMessage() {
        override fun message(context: Context) = context.getString(R.string.ply_alert_success)
    }

    object InAppSuccessUnauthentified : PLYAlertMessage() {
        override fun message(context: Context) = context.getString(R.string.ply_alert_success_unauthentified)
    }

    object InAppRestorationSuccess : PLYAlertMessage() {
        override fun message(context: Context) = context.getString(R.string.ply_alert_restoration_success)
    }

    class InAppOptionChangedSuccess(val renewalDate: String?) : PLYAlertMessage() {
        /**
         * A non-null renewal date is formatted into the dated string; null falls back to the plain
         * one.
         */
        override fun message(context: Context): String = renewalDate
            ?.let { context.getString(R.string.ply_alert_option_changed_date, it) }
            ?: context.getString(R.string.ply_alert_option_changed)
    }
}
