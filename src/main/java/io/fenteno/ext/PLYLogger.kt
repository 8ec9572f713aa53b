/*
 * Thin wrappers over android.util.Log that share one tag, so all SDK logs filter together; the
 * throwable is optional.
 */
package io.fenteno.ext

import android.util.Log

object PLYLogger {
    private const val TAG = "[Fenteno]"

    fun d(message: String) {
        Log.d(TAG, message)
    }

    fun w(message: String, throwable: Throwable? = null) {
        Log.w(TAG, message, throwable)
    }

    fun e(message: String, throwable: Throwable? = null) {
        Log.e(TAG, message, throwable)
    }
}
