/*
 * Lays out an empty gap for a Spacer component. If any color-related style attribute is set, the
 * gap is a plain View that can show a background; otherwise it is an android Space, which draws
 * nothing.
 */
package io.fenteno.views.template.children

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Space
import io.fenteno.views.computeHeight
import io.fenteno.views.computeWidth
import io.fenteno.views.template.models.Spacer

internal class SpaceView(
    context: Context,
    component: Spacer
) : ChildView<Spacer>(
    context, component
) {

    override val component: Spacer

    override val context: Context

    init {
        this.context = context
        this.component = component
    }

    /**
     * hasToDraw reads component, which the init block above has already assigned.
     */
    override val view: View = when(hasToDraw()) {
        true -> View(context)
        false -> Space(context)
    }

    override fun setup(parent: ViewGroup) {
        super.setup(parent)

        // A style size, when set, is used for both width and height, which gives a square gap;
        // otherwise each dimension comes from its own style value.
        val width = when (component.style().size) {
            null -> view.computeWidth(component.style().width)
            else -> view.computeWidth(component.style().size)
        }

        val height = when (component.style().size) {
            null -> view.computeHeight(component.style().height)
            else -> view.computeHeight(component.style().size)
        }

        view.layoutParams = ViewGroup.LayoutParams(
            width,
            height
        )
    }

    /**
     * If some style attributes are specified, it means that we have to draw this view
     */
    fun hasToDraw() : Boolean {

        component.style().let {

            // True as soon as at least one of these six attributes is non-null.
            return !(it.backgroundColor == null
                    && it.backgroundGradient == null
                    && it.color == null
                    && it.borderColor == null
                    && it.selectedColor == null
                    && it.unSelectedColor == null)
        }
    }
}
