package io.fenteno.views.template.models

import com.squareup.moshi.Json

/**
 * The `ParentComponent` class represents a component that can contain other child components.
 * It inherits from the `Component` class.
 */
abstract class ParentComponent : Component() {
    /**
     * List of child components within this ParentComponent.
     */
    @Json(name = "components")
    internal var components: List<Component?>? = null

    /**
     * Retrieves a list of child components within this ParentComponent.
     *
     * @return A list of child components, or an empty list if no child components are present.
     */
    fun components(): List<Component> = components?.filterNotNull() ?: emptyList()
}
