/*
 * Renders a Loader component as a PLYProgressBar. Draw passes the component's min and max bounds
 * to the bar and tints its indeterminate drawable from the style color.
 */
package io.fenteno.views.template.children

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import io.fenteno.views.parseColor
import io.fenteno.views.template.models.Loader
import io.fenteno.views.template.views.PLYProgressBar

internal class LoaderView(
    context: Context,
    component: Loader
) : ChildView<Loader>(
    context, component
) {

    override val component: Loader

    override val context: Context

    init {
        this.context = context
        this.component = component
    }

    override val view: PLYProgressBar = PLYProgressBar(context)

    override fun draw() {
        super.draw()

        view.setParams(
            minWidth = componentMinWidth,
            maxWidth = componentMaxWidth,
            minHeight = componentMinHeight,
            maxHeight = componentMaxHeight
        )

        // Only strings that start with # and are at least seven characters long are tried; any
        // other value leaves the tint unchanged. If parsing throws, the bar is tinted gray
        // instead.
        component.style().color?.let { colorString ->
            if (colorString.length >= 7 && colorString.startsWith("#")) {
                try {
                    val color = colorString.parseColor(Color.GRAY)
                    view.indeterminateTintList = ColorStateList.valueOf(color)
                } catch (e: Exception) {
                    view.indeterminateTintList = ColorStateList.valueOf(Color.GRAY)
                }
            }
        }
    }
}
