package io.fenteno.views.template.models

import com.squareup.moshi.JsonClass

/**
 * How a component looks in one state. Sizes are strings: a number of dp ("120"), or a share of the
 * parent ("50%"). Colours are "#RRGGBB" or "#AARRGGBB".
 */
@JsonClass(generateAdapter = true)
data class Style(
    val width: String? = null,
    val height: String? = null,
    val maxWidth: String? = null,
    val maxHeight: String? = null,
    val minWidth: String? = null,
    val minHeight: String? = null,
    val size: String? = null,
    val alpha: Float? = null,
    val padding: Float? = null,
    val cornerRadius: Float? = null,
    val borderWidth: Float? = null,
    val backgroundColor: String? = null,
    val borderColor: String? = null,
    val color: String? = null,
    val selectedColor: String? = null,
    val unSelectedColor: String? = null,
    val backgroundGradient: BackgroundGradient? = null,
    val borderGradient: BackgroundGradient? = null,
    val hAlign: String? = null,
    val vAlign: String? = null,
    val alignment: String? = null,
    val contentMode: String? = null,
    val proportion: Float? = null,
    val thickness: Float? = null,
    val font: Font? = null,
    val strike: Boolean? = null,
    val underline: Boolean? = null
)

/** A font: its size in sp, a font resource or asset name, and a weight ("bold", "light"...). */
@JsonClass(generateAdapter = true)
data class Font(val name: String? = null, val size: Float? = null, val weight: String? = null)

@JsonClass(generateAdapter = true)
data class BackgroundGradient(val colors: List<String>? = null, val angle: Float? = null)

@JsonClass(generateAdapter = true)
data class Action(
    val type: io.fenteno.ext.ActionType? = null,
    val planVendorId: String? = null,
    val presentationVendorId: String? = null,
    val title: String? = null,
    val url: String? = null
)

/** A styled range of a label's text, from start (included) to end (excluded), with its own action. */
@JsonClass(generateAdapter = true)
class Highlight : Component() {
    var range: HighlightRange? = null
}

@JsonClass(generateAdapter = true)
data class HighlightRange(val start: Int, val end: Int)

/** One resolution of an image. */
@JsonClass(generateAdapter = true)
data class ImageSize(val width: Int? = null, val height: Int? = null, val url: String? = null)
