/*
 * Renders a Stack component as a PLYStackLayout, vertical for type "vstack" and horizontal for any
 * other type, with each child component's view wrapped in its own FrameLayout container. setup
 * sets orientation, tag, gravity and size limits, then posts displayChildren so children are built
 * once the stack itself has been laid out. displayChildren creates the containers and gives each
 * one LinearLayout params through adjustLayoutParamsVertical or adjustLayoutParamsHorizontally.
 * Each container either takes a zero size with weight 1, sharing the leftover space, or takes a
 * fixed computed size with weight 0. A second posted pass reapplies that choice, and
 * applyDimensionsConstraints later narrows containers by each child's proportion and max and min
 * sizes.
 */
package io.fenteno.views.template.containers

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.RequiresApi
import androidx.core.view.updateLayoutParams
import io.fenteno.common.getDeviceType
import io.fenteno.views.computeHeight
import io.fenteno.views.computeWidth
import io.fenteno.views.getComponentView
import io.fenteno.views.getProperDimensions
import io.fenteno.views.template.FentenoView
import io.fenteno.views.template.models.Carousel
import io.fenteno.views.template.models.Component
import io.fenteno.views.template.models.Frame
import io.fenteno.views.template.models.Image
import io.fenteno.views.template.models.Lottie
import io.fenteno.views.template.models.Scroll
import io.fenteno.views.template.models.Separator
import io.fenteno.views.template.models.Spacer
import io.fenteno.views.template.models.Stack
import io.fenteno.views.template.models.Video
import io.fenteno.views.template.views.PLYStackLayout
import kotlin.math.absoluteValue
import kotlin.math.roundToInt

class StackView(override val context: Context, override val component: Stack) : ContainerView<Stack>(context, component) {
    /**
     * The stack layout; each displayed child component gets one FrameLayout container inside it,
     * in component order.
     */
    override val view: PLYStackLayout = PLYStackLayout(context)

    /**
     * Adjust layout params of the parent view of a children in a horizontal gravity
     * @param childComponent [Component] of the children
     * @param child children holder as [FentenoView]
     * @param container children parent holder as [FrameLayout]
     * @param numberOfChildWithoutWidth number of children without a fixed width
     * @param isLast is the last children
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun adjustLayoutParamsHorizontally(
        childComponent: Component,
        child: FentenoView<out Component>,
        container: FrameLayout,
        numberOfChildWithoutWidth: Int,
        isLast: Boolean
    ) {
        // Example: three children where only this one has no width gives a count of 1, so this one
        // gets width 0 and weight 1 and LinearLayout gives it the leftover width. A child with a
        // width gets its computed width and weight 0.
        val sizeAndWeight = if (takeRemainingSpaceHorizontally(
                childComponent,
                numberOfChildWithoutWidth,
                isLast
            )
        ) {
            Pair(0, 1F)
        } else {
            Pair(container.computeWidth(childComponent.style().width), 0F)
        }

        // In a horizontal stack every container fills the stack's height; only width and weight
        // vary.
        container.layoutParams = LinearLayout.LayoutParams(
            sizeAndWeight.first,
            ViewGroup.LayoutParams.MATCH_PARENT,
            sizeAndWeight.second
        )

        // Separator views are not given new FrameLayout params here; every other child is
        // positioned inside its container.
        if (childComponent !is Separator) {
            // The second computeWidth argument is MATCH_PARENT when the container took weight 1
            // and WRAP_CONTENT otherwise. Gravity comes from the child's own hAlign and vAlign.
            child.componentView.layoutParams = FrameLayout.LayoutParams(
                container.computeWidth(childComponent.style().width, if (sizeAndWeight.second == 1F) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT),
                container.computeHeight(childComponent.style().height, ViewGroup.LayoutParams.MATCH_PARENT),
                getGravityOfComponent(childComponent)
            )
        }
    }

    /**
     * Adjust layout params of the parent view of a children in a vertical gravity
     * @param childComponent [Component] of the children
     * @param child children holder as [FentenoView]
     * @param container children parent holder as FrameLayout
     * @param numberOfChildWithoutHeight number of children without a fixed height
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun adjustLayoutParamsVertical(
        childComponent: Component,
        child: FentenoView<out Component>,
        container: FrameLayout,
        numberOfChildWithoutHeight: Int
    ) {
        // Set proper height for the child to fix child with height in vertical stack
        val sizeAndWeight = if (shouldTakeRemainingSpaceVertically(
                childComponent,
                numberOfChildWithoutHeight
            )
        ) {
            // Zero height with weight 1 lets the container share the stack's leftover vertical
            // space with the other weighted containers.
            Pair(0, 1F)
        } else {
            Pair(container.computeHeight(childComponent.style().height), 0F)
        }
        // In a vertical stack every container spans the stack's full width.
        container.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            sizeAndWeight.first,
            sizeAndWeight.second
        )

        if (childComponent !is Separator) {
            // The child's params are set in a posted runnable, so they take effect on a later
            // message loop pass than the container params above.
            container.post {
                // Width is WRAP_CONTENT when the child has an hAlign, so its gravity can place it,
                // and MATCH_PARENT otherwise. Height fills the container only for a heightless
                // child that takes the remaining space; otherwise it is computed against the
                // child's own view.
                child.componentView.layoutParams = FrameLayout.LayoutParams(
                    container.computeWidth(
                        childComponent.style().width,
                        if (childComponent.style().hAlign != null) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
                    ),
                    if (childComponent.style().height == null && shouldTakeRemainingSpaceVertically(
                            childComponent,
                            numberOfChildWithoutHeight
                        )
                    ) ViewGroup.LayoutParams.MATCH_PARENT else child.componentView.computeHeight(childComponent.style().height),
                    getGravityOfComponent(childComponent)
                )
            }
        }

    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    override fun applyDimensionsConstraints() {
        // Runs the base constraints first, then adds the per-child limits below.
        super.applyDimensionsConstraints()
        val rectangle = Rect()
        view.getWindowVisibleDisplayFrame(rectangle)
        // Falls back to the stack's measured size when the visible frame comes back empty, as
        // when the view is not yet attached.
        var currentScreenHeight = (rectangle.bottom - rectangle.top).absoluteValue
        var currentScreenWidth = (rectangle.right - rectangle.left).absoluteValue

        if (currentScreenHeight == 0) {
            currentScreenHeight = view.measuredHeight
        }
        if (currentScreenWidth == 0) {
            currentScreenWidth = view.measuredWidth
        }

        // Each component is matched to the container at the same index, and indexes with no
        // container are skipped.
        component.components().forEachIndexed { index, it ->
            val container = view.getChildAt(index) as FrameLayout? ?: return@forEachIndexed
            val child = children[index]

            // Example: a vertical stack measured 300 wide with proportion 1.5 gives its container
            // a height of 200. Clearing the weight keeps the leftover-space split from overriding
            // that size. In a horizontal stack, width is instead the stack's measured height
            // divided by the proportion.
            it.style().proportion?.takeIf { p -> p > 0.0 }?.apply {
                if (view.orientation == LinearLayout.VERTICAL) {
                    // Force height of container
                    container.updateLayoutParams<LinearLayout.LayoutParams> {
                        height = (view.measuredWidth / this@apply).roundToInt()
                        weight = 0F
                    }
                } else {
                    // Force width of container
                    container.updateLayoutParams<LinearLayout.LayoutParams> {
                        width = (view.measuredHeight / this@apply).roundToInt()
                        weight = 0F
                    }
                }
            }

            // Max and min limits are resolved against the visible frame's width and height
            // computed above.
            val maxWidth = container.getProperDimensions(
                it.style().maxWidth,
                currentScreenWidth
            )
            val minWidth = container.getProperDimensions(
                it.style().minWidth,
                currentScreenWidth
            )

            val maxHeight = container.getProperDimensions(
                it.style().maxHeight,
                currentScreenHeight
            )
            val minHeight = container.getProperDimensions(
                it.style().minHeight,
                currentScreenHeight
            )

            // A max of zero or less means no limit. The container only shrinks when its measured
            // size exceeds the max, and weight is cleared only along the stack's axis, since
            // weight acts only there.
            if (maxWidth > 0) {
                if (container.measuredWidth > maxWidth) {
                    container.updateLayoutParams<LinearLayout.LayoutParams> {
                        width = maxWidth
                        if (view.orientation == LinearLayout.HORIZONTAL) {
                            weight = 0F
                        }
                    }
                }
            }
            if (maxHeight > 0) {
                if (container.measuredHeight > maxHeight) {
                    container.updateLayoutParams<LinearLayout.LayoutParams> {
                        height = maxHeight
                        if (view.orientation == LinearLayout.VERTICAL) {
                            weight = 0F
                        }
                    }
                }
            }

            // Minimums are applied on every pass, including when they resolve to zero.
            container.minimumHeight = minHeight
            container.minimumWidth = minWidth
        }

    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun displayChildren(component: Stack) {
        // Every component gets a fresh container with a generated id, even if no child view is
        // produced for it.
        component.components().forEachIndexed { index, it ->
            val container = FrameLayout(context).apply {
                id = View.generateViewId()
            }
            // When getComponentView returns null, the container is never added, so every later
            // container sits one index lower in the stack.
            getComponentView(container, it)?.let { child ->
                if (child.componentView.id == View.NO_ID) {
                    child.componentView.id = View.generateViewId()
                }


                // On a TV device, non-Image children may draw outside their container's bounds.
                if (context.getDeviceType() == "TV" && it !is io.fenteno.views.template.models.Image) {
                    container.clipChildren = false
                }

                // The child receives the stack's state before it is attached.
                child.updateState(component.state)

                // The child goes into its container before addChild registers the pair, and only
                // then are the params applied.
                container.addView(child.componentView)
                addChild(child, container)

                if (view.orientation == LinearLayout.VERTICAL) {
                    // The heightless count covers every component, including any whose view came
                    // back null.
                    adjustLayoutParamsVertical(it, child, container, component.components().filter {
                        !it.hasHeight()
                    }.size)
                } else {
                    adjustLayoutParamsHorizontally(
                        it,
                        child,
                        container,
                        component.components()
                            .filter { !it.hasWidth() }.size,
                        index == component.components().lastIndex
                    )
                }

            }
        }

        // Second pass after the stack has laid out: recomputes each container's weight and fixed
        // size, because the first pass ran before sizes were final. This runs after every child
        // was added, so child i is still at view index i only if no getComponentView call returned
        // null; a skipped child shifts the indexes, and indexes past the last container are skipped.
        view.post {
            // Reset the layout params of each child
            component.components().forEachIndexed { index, it ->
                val container = view.getChildAt(index) as FrameLayout? ?: return@forEachIndexed
                val child = children[index]

                if (view.orientation == LinearLayout.VERTICAL) {
                    container.updateLayoutParams<LinearLayout.LayoutParams> {
                        // Same choice as adjustLayoutParamsVertical: weight 1 with height 0 when
                        // taking the remaining space, else weight 0 with the computed height.
                        val weightAndHeight = if (shouldTakeRemainingSpaceVertically(
                                it,
                                component.components().filter {
                                    !it.hasHeight()
                                }.size
                            )
                        ) {
                            1F to 0
                        } else {
                            0F to container.computeHeight(it.style().height)
                        }

                        weight = weightAndHeight.first
                        height = weightAndHeight.second
                    }
                } else {
                    container.updateLayoutParams<LinearLayout.LayoutParams> {
                        // Same choice as adjustLayoutParamsHorizontally: the last child, or the
                        // only widthless child, takes weight 1 if it has no width.
                        if (takeRemainingSpaceHorizontally(
                                it,
                                component.components().filter { !it.hasWidth() }.size,
                                index == component.components().lastIndex
                            )
                        ) {
                            weight = 1F
                            width = 0
                        } else {
                            weight = 0F
                            width = container.computeWidth(it.style().width)
                        }

                    }
                }
            }

        }
    }

    /**
     * A null or unrecognised hAlign or vAlign falls back to centring on that axis.
     */
    fun getGravityOfComponent(component: Component): Int {
        val horizontalGravity = when (component.style().hAlign) {
            "leading" -> Gravity.START
            "center", "middle" -> Gravity.CENTER_HORIZONTAL
            "trailing" -> Gravity.END
            else -> Gravity.CENTER_HORIZONTAL
        }

        val verticalGravity = when (component.style().vAlign) {
            "top" -> Gravity.TOP
            "center", "middle" -> Gravity.CENTER_VERTICAL
            "bottom" -> Gravity.BOTTOM
            else -> Gravity.CENTER_VERTICAL
        }

        // Android's horizontal and vertical gravity constants occupy separate bits, so xor
        // combines them the same way or would.
        return verticalGravity.xor(horizontalGravity)
    }

    override fun setup(parent: ViewGroup) {
        super.setup(parent)
        // Passes the component's min and max sizes to the stack layout before orientation and
        // gravity are set.
        view.setParams(
            componentMinWidth,
            componentMaxWidth,
            componentMinHeight,
            componentMaxHeight
        )

        // Only the type "vstack" is vertical; any other type, "hstack" included, lays out
        // horizontally.
        view.orientation = if (component.type == "vstack") {
            LinearLayout.VERTICAL
        } else {
            LinearLayout.HORIZONTAL
        }

        if (view.orientation == LinearLayout.VERTICAL) {
            view.tag = "vstack"
        } else {
            view.tag = "hstack"
        }

        // With no hAlign, a vstack centres horizontally while any other stack starts at the
        // leading edge.
        val horizontalGravity = when (component.style().hAlign) {
            "leading" -> Gravity.START
            "center", "middle" -> Gravity.CENTER_HORIZONTAL
            "trailing" -> Gravity.END
            else -> if (component.type != "vstack") Gravity.START else Gravity.CENTER_HORIZONTAL
        }

        // With no vAlign, an hstack centres vertically.
        val verticalGravity = when (component.style().vAlign) {
            "top" -> Gravity.TOP
            "center", "middle" -> Gravity.CENTER_VERTICAL
            "bottom" -> Gravity.BOTTOM
            else -> if (component.type != "hstack") {
                if (horizontalGravity != Gravity.CENTER_HORIZONTAL) horizontalGravity else Gravity.START
            } else Gravity.CENTER_VERTICAL
        }

        // The combined gravity is set on the layout, and each axis is also stored separately on
        // the PLYStackLayout.
        view.gravity = horizontalGravity.xor(verticalGravity)
        view.horizontalGravity = horizontalGravity
        view.verticalGravity = verticalGravity

        // Posting defers building children until the stack has been laid out once.
        view.post {
            // Display children now view is rendered
            displayChildren(component)
        }
    }


    /**
     * True only for a child with no height when the stack's vAlign is neither center nor middle.
     * It must also be the only heightless child, or be one of: Image, Video, Lottie, Carousel,
     * Scroll, a Frame whose first component is an Image or Video, or a Spacer. Example: a vstack
     * with a heightless Text and a heightless Image gives a count of 2, so only the Image fills
     * the leftover height.
     */
    fun shouldTakeRemainingSpaceVertically(child: Component, numberOfChildWithoutHeight: Int) : Boolean {
        return (numberOfChildWithoutHeight == 1 || (child is Image || child is Video || child is Lottie || child is Carousel || child is Frame && (child.components?.firstOrNull() is Image || child.components?.firstOrNull() is Video) || child is Scroll || (child is Spacer && !child.hasHeight()))) && !child.hasHeight() && component.style().vAlign != "center" && component.style().vAlign != "middle"
    }

    /**
     * @param childComponent Component
     * @param numberOfChildWithoutWidth Int
     * @param isLast Boolean
     * @return does children take the whole space or not
     */
    fun takeRemainingSpaceHorizontally(
        childComponent: Component,
        numberOfChildWithoutWidth: Int,
        isLast: Boolean
    ): Boolean {
        // Example: with three widthless children, the count is 3, so only the last one takes
        // weight 1 and the others use their computed widths.
        return (numberOfChildWithoutWidth == 1 || isLast) && !childComponent.hasWidth()
    }
}
