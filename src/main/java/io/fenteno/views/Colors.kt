package io.fenteno.views

import android.graphics.Color

/** A colour from "#RRGGBB", "#AARRGGBB" or a colour name; `default` when null or unreadable. */
fun parseColor(color: String?, default: Int = Color.TRANSPARENT): Int {
    val text = color?.trim()?.takeIf { it.isNotEmpty() } ?: return default
    return try {
        Color.parseColor(text)
    } catch (e: IllegalArgumentException) {
        default
    }
}
