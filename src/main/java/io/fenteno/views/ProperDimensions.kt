package io.fenteno.views

import android.view.View

/**
 * A min or max size in px: percentages are of `parentSize`, the parent's width for a width and its
 * height for a height. 0 means no value (null, blank or unreadable).
 */
fun getProperDimensions(view: View, value: String?, parentSize: Int): Int =
    view.sizeInPx(value, 0) { parentSize }
