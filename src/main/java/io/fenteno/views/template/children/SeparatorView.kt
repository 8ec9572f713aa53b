/*
 * Sizes and colors a PLYSeparator line. The thickness sets the cross dimension: it is converted
 * with px and rounded, or is 1.px() when absent. The long dimension fills the parent unless the
 * style gives an explicit size.
 */
package io.fenteno.views.template.children

import android.content.Context
import android.view.ViewGroup
import io.fenteno.views.computeHeight
import io.fenteno.views.computeWidth
import io.fenteno.views.parseColor
import io.fenteno.views.px
import io.fenteno.views.template.models.Separator
import io.fenteno.views.template.views.PLYSeparator
import kotlin.math.roundToInt

internal class SeparatorView(
    context: Context,
    component: Separator
) : ChildView<Separator>(
    context, component
) {

    override val component: Separator

    override val context: Context

    init {
        this.context = context
        this.component = component
    }

    override val view: PLYSeparator = PLYSeparator(context)

    override fun setup(parent: ViewGroup) {
        super.setup(parent)

        val thickness = component.style().thickness

        // Only an explicit false makes the line vertical, and null counts as horizontal. For
        // example, a vertical line with thickness 2 gets 2.px() rounded as its width and, with no
        // style height, a MATCH_PARENT height.
        if (component.isHorizontal == false) {
            val width = thickness?.px()?.roundToInt() ?: 1.px()
            val height = when (component.style().height) {
                null -> ViewGroup.LayoutParams.MATCH_PARENT // fill_parent fit vertically container
                else -> view.computeHeight(component.style().height, ViewGroup.LayoutParams.MATCH_PARENT)
            }
            // Plain ViewGroup.LayoutParams carry only width and height, with no margins or
            // gravity.
            view.layoutParams = ViewGroup.LayoutParams(
                width,
                height
            )
        } else {
            val width = when (component.style().width) {
                null -> ViewGroup.LayoutParams.MATCH_PARENT // fill_parent fit horizontally container
                else -> view.computeWidth(component.style().width, ViewGroup.LayoutParams.MATCH_PARENT)
            }
            val height = thickness?.px()?.roundToInt() ?: 1.px()
            view.layoutParams = ViewGroup.LayoutParams(
                width,
                height
            )
        }
        // The background is set only when a color is given; otherwise the view keeps its current
        // background.
        component.style().color?.let {
            view.setBackgroundColor(it.parseColor())
        }
    }
}
