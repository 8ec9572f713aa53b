/*
 * Receiver form of getProperDimensions, passing this view as its view.
 */
package io.fenteno.views

import android.view.View

fun View.getProperDimensions(value: String?, parentSize: Int): Int =
    getProperDimensions(this, value, parentSize)
