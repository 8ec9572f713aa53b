package io.fenteno.common

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import androidx.annotation.StringRes

/** "TV" on a television, "TABLET" on a large screen, else "PHONE". */
fun getDeviceType(context: Context): String {
    val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
    return when {
        uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION -> "TV"
        context.resources.configuration.smallestScreenWidthDp >= 600 -> "TABLET"
        else -> "PHONE"
    }
}

fun isTV(context: Context): Boolean = getDeviceType(context) == "TV"

fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

/** A string of the paywall, in the app's language. */
fun Context.plyPaywallString(@StringRes id: Int): String = getString(id)
