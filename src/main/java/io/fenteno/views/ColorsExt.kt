/*
 * A receiver-style shortcut to parseColor, with transparent as the default.
 */
package io.fenteno.views

import android.graphics.Color

fun String?.parseColor(default: Int = Color.TRANSPARENT): Int = parseColor(this, default)
