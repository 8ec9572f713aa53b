package io.fenteno.views

import android.view.View

/**
 * A min or max size in px: percentages are of `parentHeight`. 0 means no value (null, blank or
 * unreadable).
 */
fun getProperDimensions(view: View, value: String?, parentHeight: Int): Int =
    view.sizeInPx(value, 0) { parentHeight }
