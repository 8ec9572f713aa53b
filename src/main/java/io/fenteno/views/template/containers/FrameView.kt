/*
 * Lays out a Frame's child components inside a constraint layout, placing each child against the
 * frame's edges by its alignment. setup builds the child views in a posted block and gives each an
 * id so a ConstraintSet can address it. It then sets size limits, aspect ratio, alpha and
 * visibility from the child's style and applies the set in one pass. applyConstraintsToChild turns
 * hAlign and vAlign into edge connections and sizes. It uses getDefaultHeightForView when neither
 * the child nor the frame gives a height. draw re-applies alpha to the children in a posted block.
 */
package io.fenteno.views.template.containers

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import io.fenteno.common.getDeviceType
import io.fenteno.views.computeHeight
import io.fenteno.views.computeWidth
import io.fenteno.views.getComponentView
import io.fenteno.views.template.FentenoView
import io.fenteno.views.template.models.Component
import io.fenteno.views.template.models.Frame
import io.fenteno.views.template.models.Image
import io.fenteno.views.template.models.Video
import io.fenteno.views.template.views.PLYFrameLayout
import io.fenteno.views.template.views.PLYPlayerView

class FrameView(override val context: Context, override val component: Frame) :
    ContainerView<Frame>(context, component) {

    override val view: PLYFrameLayout = PLYFrameLayout(context)

    override fun draw() {
        super.draw()
        // Posted, so it runs on a later pass of the main thread. Inside the loop the lambda's
        // component shadows the frame's and is the child component at the same index as the layout
        // child.
        view.post {
            val constraintSet = ConstraintSet()
            constraintSet.clone(view)
            component.components().forEachIndexed { index, component ->
                val child = view.getChildAt(index)
                // Only children that are themselves FentenoView instances get alpha here. Views
                // added through componentView alone are skipped.
                if (child is FentenoView<*>) {
                    constraintSet.setAlpha(
                        child.componentView.id,
                        component.style().alpha ?: 1.0f
                    )
                }
            }
            constraintSet.applyTo(view)
        }
    }

    override fun setup(parent: ViewGroup) {
        super.setup(parent)

        // On TV, a frame whose first child is an Image or Video turns child clipping back on,
        // overriding the base class, which turned it off.
        if (getDeviceType(context) == "TV" && (component.components().firstOrNull() is Image || component.components().firstOrNull() is Video)) {
            view.clipChildren = true
        }

        view.setParams(
            componentMinWidth,
            componentMaxWidth,
            componentMinHeight,
            componentMaxHeight
        )
        // Children are built in a posted block, after the frame is attached, so the frame may
        // already be measured when the height defaults read view.measuredHeight.
        view.post {
            val constraintSet = ConstraintSet()
            constraintSet.clone(view)

            // Inside this loop component is the child component. A component for which
            // getComponentView returns null is skipped entirely.
            component.components().forEachIndexed { index, component ->
                getComponentView(view, component)?.let {
                    if (it.componentView.id == ConstraintLayout.LayoutParams.UNSET) {
                        // insure that we have a valid id to set on view unique in application
                        it.componentView.id = View.generateViewId()
                    }
                    // The child is added before applyTo runs at the end, since applyTo can only
                    // constrain views that are already children of the frame.
                    addChild(it)
                    applyConstraintsToChild(constraintSet, it.componentView, component)
                    // Minimum sizes always come from the child view's own minimumWidth and
                    // minimumHeight. Maxima are set only when the child reports a positive value,
                    // so 0 leaves the size unbounded.
                    constraintSet.constrainMinWidth(
                        it.componentView.id,
                        it.componentView.minimumWidth
                    )
                    if (it.componentMaxWidth > 0) {
                        constraintSet.constrainMaxWidth(it.componentView.id, it.componentMaxWidth)
                    }
                    constraintSet.constrainMinHeight(
                        it.componentView.id,
                        it.componentView.minimumHeight
                    )
                    if (it.componentMaxHeight > 0) {
                        constraintSet.constrainMaxHeight(
                            it.componentView.id,
                            it.componentMaxHeight
                        )
                    }

                    // A positive proportion becomes a width-to-height ratio string; for example,
                    // 1.5 gives "1.5:1". One side then derives from the other when that side is
                    // MATCH_CONSTRAINT.
                    component.style().proportion?.let { proportion ->
                        if (proportion > 0.0) {
                            constraintSet.setDimensionRatio(
                                it.componentView.id,
                                String.format("%s:1", proportion.toString())
                            )
                        }
                    }
                    constraintSet.setAlpha(
                        it.componentView.id,
                        component.style().alpha ?: 1.0f
                    )
                    // An alpha of exactly 0 makes the child GONE so it takes no space; see
                    // getVisibilityOfChild.
                    constraintSet.setVisibility(
                        it.componentView.id,
                        getVisibilityOfChild(component)
                    )
                }
            }

            constraintSet.applyTo(view)
        }
    }

    /**
     * Pins the child to the frame's edges from its style's hAlign and vAlign. Width and height are
     * passed to computeWidth and computeHeight as the style value, or its max when the value is
     * unset, plus a fallback. That fallback is wrap content for leading, trailing, top, bottom and
     * center. Unknown or missing alignments pin both edges like center but choose their own
     * fallback.
     */
    fun applyConstraintsToChild(
        constraintSet: ConstraintSet,
        child: View,
        childComponent: Component
    ) {

        when (childComponent.style().hAlign) {
            "leading" -> {
                constraintSet.connect(child.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                constraintSet.constrainWidth(child.id, child.computeWidth(childComponent.style().width ?: childComponent.style().maxWidth, ConstraintSet.WRAP_CONTENT))
            }
            "trailing" -> {
                constraintSet.connect(child.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                constraintSet.constrainWidth(child.id, child.computeWidth(childComponent.style().width ?: childComponent.style().maxWidth, ConstraintSet.WRAP_CONTENT))
            }
            "center", "middle" -> {
                // Connecting both sides centers the child, because ConstraintLayout's default bias
                // is one half.
                constraintSet.connect(child.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                constraintSet.connect(child.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)

                constraintSet.constrainWidth(child.id, child.computeWidth(childComponent.style().width ?: childComponent.style().maxWidth, ConstraintSet.WRAP_CONTENT))
            }
            else -> {
                constraintSet.connect(child.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                constraintSet.connect(child.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)

                // With both sides pinned, a default of MATCH_CONSTRAINT stretches the child
                // across the frame. It falls back to wrap content only when the frame has no width
                // style and has not been laid out yet.
                constraintSet.constrainWidth(child.id, child.computeWidth(childComponent.style().width ?: childComponent.style().maxWidth, if (component.style().width == null && view.width <= 0) ConstraintSet.WRAP_CONTENT else ConstraintSet.MATCH_CONSTRAINT))
            }
        }

        when (childComponent.style().vAlign) {
            "top" -> {
                constraintSet.connect(child.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                // The frame's measuredHeight is handed to computeHeight, and it stays 0 until the
                // frame has been measured.
                constraintSet.constrainHeight(child.id, child.computeHeight(childComponent.style().height ?: childComponent.style().maxHeight, ConstraintSet.WRAP_CONTENT, view.measuredHeight))
            }
            "bottom" -> {
                constraintSet.connect(child.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                constraintSet.constrainHeight(child.id, child.computeHeight(childComponent.style().height ?: childComponent.style().maxHeight, ConstraintSet.WRAP_CONTENT, view.measuredHeight))
            }
            "center", "middle" -> {
                constraintSet.connect(child.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                constraintSet.connect(child.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

                constraintSet.constrainHeight(child.id, child.computeHeight(childComponent.style().height ?: childComponent.style().maxHeight, ConstraintSet.WRAP_CONTENT, view.measuredHeight))
            }
            else -> {
                constraintSet.connect(child.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                constraintSet.connect(child.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

                // Unaligned children with no frame height get a per-type default height. A frame
                // with a height stretches them with MATCH_CONSTRAINT.
                constraintSet.constrainHeight(child.id, child.computeHeight(childComponent.style().height ?: childComponent.style().maxHeight, if (component.style().height == null) getDefaultHeightForView(child) else ConstraintSet.MATCH_CONSTRAINT, view.measuredHeight))
            }
        }
    }

    /**
     * Image and player views fill the space between the pinned top and bottom. A LinearLayout
     * fills it only once the frame has a measured height; before that it wraps content, as all
     * other views do.
     */
    fun getDefaultHeightForView(child: View): Int {
        return when (child) {
            is ImageView,
            is PLYPlayerView -> ConstraintSet.MATCH_CONSTRAINT
            is LinearLayout -> {
                if (view.measuredHeight > 0) ConstraintSet.MATCH_CONSTRAINT
                else ConstraintSet.WRAP_CONTENT
            }
            else -> ConstraintSet.WRAP_CONTENT
        }
    }

    /**
     * Only an alpha of exactly 0.0f hides the child. A null alpha or any other value, even 0.01,
     * leaves it visible.
     */
    fun getVisibilityOfChild(childComponent: Component): Int {
        return if (childComponent.style().alpha == 0.0f) View.GONE else View.VISIBLE
    }
}
