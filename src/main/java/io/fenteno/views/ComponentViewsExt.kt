/*
 * Lets a ViewGroup build a component's view, with itself as the parent.
 */
package io.fenteno.views

import android.view.ViewGroup
import io.fenteno.views.template.FentenoView
import io.fenteno.views.template.models.Component

fun ViewGroup.getComponentView(component: Component): FentenoView<*>? = getComponentView(this, component)
