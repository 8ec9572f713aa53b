/*
 * Wraps one child component in a view that scrolls vertically or horizontally, chosen by
 * direction, with its scroll bars hidden. setup sizes the scroller first. In a posted block it
 * then builds the child, using an empty Frame when none is set, and adds it with layout params
 * from computeChildLayoutParams so that it extends along the scrolling axis.
 */
package io.fenteno.views.template.containers

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import androidx.core.widget.NestedScrollView
import io.fenteno.common.getScreenHeight
import io.fenteno.ext.Direction
import io.fenteno.views.computeHeight
import io.fenteno.views.computeWidth
import io.fenteno.views.getComponentView
import io.fenteno.views.template.FentenoView
import io.fenteno.views.template.models.Component
import io.fenteno.views.template.models.Frame
import io.fenteno.views.template.models.Scroll

class ScrollContainerView(
    override val context: Context,
    private val direction: Direction,
    override val component: Scroll
) : ContainerView<Scroll>(
    context,
    component
) {

    /**
     * Both scroller types extend FrameLayout, so one property can hold either. setup later
     * branches on the actual type.
     */
    override val view: FrameLayout =
        if (direction == Direction.vertical) NestedScrollView(context) else HorizontalScrollView(
            context
        )

    override fun setup(parent: ViewGroup) {
        super.setup(parent)

        // Style width and height go through computeWidth and computeHeight, with match parent as
        // the fallback for each.
        view.layoutParams = ViewGroup.LayoutParams(
            view.computeWidth(component.style().width, ViewGroup.LayoutParams.MATCH_PARENT),
            view.computeHeight(component.style().height, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        view.isVerticalScrollBarEnabled = false
        view.isHorizontalScrollBarEnabled = false

        view.post {
            val childView = when (view) {
                is NestedScrollView -> {
                    // fillViewport stretches the child to at least the scroller's size when its
                    // content is shorter.
                    view.isFillViewport = true
                    getComponentView(view, component.child ?: Frame())
                }

                is HorizontalScrollView -> {
                    view.isFillViewport = true
                    getComponentView(view, component.child ?: Frame())
                }

                else -> null
            }
            (childView?.componentView as? ViewGroup)?.apply {
                layoutParams = computeChildLayoutParams(this, childView)
                addChild(childView)
            }
        }
    }

    /**
     * For a vertical scroller the child spans the full width, and its height comes from its style
     * with wrap content as the fallback and the screen height passed as reference. For a
     * horizontal scroller the child wraps its width so it can extend past the viewport, and it
     * fills the height.
     */
    fun computeChildLayoutParams(childView: ViewGroup, child: FentenoView<out Component>) =
        if (view is NestedScrollView) {
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                childView.computeHeight(child.component.style().height, FrameLayout.LayoutParams.WRAP_CONTENT, getScreenHeight(context))
            )
        } else {
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
        }
}
