package io.fenteno.views

import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import kotlin.math.roundToInt

/** dp to px with the display's density (no Context needed). */
fun px(dp: Number): Float = dp.toFloat() * Resources.getSystem().displayMetrics.density

val Int.px: Int
    get() = px(this).roundToInt()

val Float.px: Float
    get() = px(this)

fun Int.px(): Int = px(this).roundToInt()

fun Float.px(): Float = px(this)

/**
 * A style size in px: a number of dp ("120", "-40"), or a share of `base` ("50%"). Null, blank or
 * unreadable values give `default` (e.g. MATCH_PARENT or WRAP_CONTENT).
 */
internal fun View.sizeInPx(value: String?, default: Int, base: () -> Int): Int {
    val text = value?.trim()?.takeIf { it.isNotEmpty() } ?: return default
    if (text.endsWith("%")) {
        val share = text.dropLast(1).trim().toFloatOrNull() ?: return default
        return (base() * share / 100f).roundToInt()
    }
    val dp = text.toFloatOrNull() ?: return default
    return (dp * resources.displayMetrics.density).roundToInt()
}

/** A style width in px; percentages are of the parent's width, or of the screen's before layout. */
fun View.computeWidth(value: String?, default: Int = ViewGroup.LayoutParams.WRAP_CONTENT): Int =
    sizeInPx(value, default) {
        (parent as? View)?.width?.takeIf { it > 0 } ?: resources.displayMetrics.widthPixels
    }

/**
 * A style height in px; percentages are of `parentHeight` when given, else of the parent's
 * height, or of the screen's before layout.
 */
fun View.computeHeight(
    value: String?,
    default: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    parentHeight: Int = 0
): Int = sizeInPx(value, default) {
    parentHeight.takeIf { it > 0 }
        ?: (parent as? View)?.height?.takeIf { it > 0 }
        ?: resources.displayMetrics.heightPixels
}
