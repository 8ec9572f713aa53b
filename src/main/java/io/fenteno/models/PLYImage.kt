/*
 * Holds an image's optional key and URL; Moshi generates its adapter.
 */
package io.fenteno.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PLYImage(
    val key: String? = null,
    val url: String? = null
)
