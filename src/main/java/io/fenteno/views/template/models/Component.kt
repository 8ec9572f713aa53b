package io.fenteno.views.template.models

import com.squareup.moshi.Json
import io.fenteno.ext.ComponentState

/**
 * A node of a presentation's tree. The fields shared by every type are set after construction by
 * the adapters. `styles` is keyed by state name ("normal", "selected"...); "normal" is the
 * default style.
 */
abstract class Component {
    @Json(name = "on_tap")
    var action: Action? = null

    var focusable: Boolean? = null

    var type: String = ""

    var state: ComponentState = ComponentState.normal

    var styles: Map<String, Style>? = null

    /** The style of the current state, or the default style when the state has none. */
    fun style(): Style = styles?.get(state.name) ?: defaultStyle()

    fun defaultStyle(): Style = styles?.get(ComponentState.normal.name) ?: EMPTY_STYLE

    fun hasState(state: ComponentState): Boolean = styles?.containsKey(state.name) == true

    fun hasWidth(): Boolean = style().width != null

    fun hasHeight(): Boolean = style().height != null

    private companion object {
        val EMPTY_STYLE = Style()
    }
}
