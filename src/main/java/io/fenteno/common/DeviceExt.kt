/*
 * Receiver-style forms of getDeviceType and isTV, passing the context itself.
 */
package io.fenteno.common

import android.content.Context

fun Context.getDeviceType(): String = getDeviceType(this)

fun Context.isTV(): Boolean = isTV(this)
