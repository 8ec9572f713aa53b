package io.fenteno.views

import android.view.View

fun View.getProperDimensions(value: String?, parentHeight: Int): Int =
    getProperDimensions(this, value, parentHeight)
