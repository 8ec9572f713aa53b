/*
 * Base class that wraps one template component in an Android view: it styles the view's
 * background, padding, alpha and minimum size, wires touch, click and TV focus handling, and runs
 * the component's action. The order is setup(parent), which stores the parent, marks the view as
 * set up, attaches the handlers and calls draw(). draw() measures limits against the parent and
 * reapplies styling and focusability. updateState changes component.state and redraws, so every
 * state change goes through draw(). Actions run as coroutines on the main thread in this object's
 * own scope.
 */
package io.fenteno.views.template

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.ColorUtils
import io.fenteno.common.getDeviceType
import io.fenteno.common.isTV
import io.fenteno.ext.ActionType
import io.fenteno.ext.ComponentState
import io.fenteno.views.getProperDimensions
import io.fenteno.views.parseColor
import io.fenteno.views.px
import io.fenteno.views.template.models.Action
import io.fenteno.views.template.models.Component
import io.fenteno.views.template.models.Label
import java.util.TreeSet
import kotlin.math.roundToInt
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

abstract class FentenoView<T: Component>(open val context: Context, open val component: T) : CoroutineScope {

    abstract val componentView: View
    lateinit var parent: ViewGroup
    /**
     * A SupervisorJob lets one action coroutine fail without cancelling the scope or the other
     * actions launched from it.
     */
    private val job: CompletableJob = SupervisorJob()
    override val coroutineContext: CoroutineContext = Dispatchers.Main + job

    /**
     * These four limits are recomputed by each draw() from the style and the parent's inner size;
     * only the minimums are applied to the view here.
     */
    var componentMaxHeight: Int = 0
        private set
    var componentMinHeight: Int = 0
        private set
    var componentMaxWidth: Int = 0
        private set
    var componentMinWidth: Int = 0
        private set

    var isSetup = false
        private set

    fun applyForView(view: View) {
        // Zero means no limit, so only positive minimums change the view's own minimum size.
        if (componentMinHeight > 0)
            view.minimumHeight = componentMinHeight

        if (componentMinWidth > 0)
            view.minimumWidth = componentMinWidth

        val padding = component.style().padding
        // Padding is applied only at the start and end, never at the top or bottom, and is
        // converted from the style unit to pixels.
        if (padding != null && padding > 0.0f) {
            view.setPaddingRelative(px(padding).roundToInt(), 0, px(padding).roundToInt(), 0)
        }

        view.alpha = component.style().alpha ?: 1.0f
        // A fully transparent component is removed from layout as GONE, not merely made invisible.
        view.visibility = if (view.alpha == 0.0f) View.GONE else View.VISIBLE

        displayBackground(view)
    }

    open fun applyDimensionsConstraints() {
        // Do an implementation inside subclasses if needed
    }

    fun displayBackground(view: View) {
        // Each style value falls back to the component's default style when the current style
        // leaves it null.
        val cornerRadius = component.style().cornerRadius ?: component.defaultStyle().cornerRadius
        val height = component.style().height ?: component.defaultStyle().height
        val backgroundColor = component.style().backgroundColor ?: component.defaultStyle().backgroundColor
        val borderWidth = component.style().borderWidth ?: component.defaultStyle().borderWidth
        val gradient = component.style().backgroundGradient ?: component.defaultStyle().backgroundGradient

        val isGradient = gradient?.colors != null

        // The gradient wins unless the current style sets its own background color and the
        // resolved color is non-null. For example, a default-style gradient is used when the
        // current style has no backgroundColor.
        if (isGradient && (component.style().backgroundColor == null || backgroundColor == null)) {

            val border_gradient = GradientDrawable()
            border_gradient.colors = gradient!!.colors!!.map { parseColor(it) }.toIntArray()
            border_gradient.orientation = getGradientOrientation(gradient.angle)

            // The border stroke is drawn only on rounded gradients; a square gradient gets no
            // border.
            if (cornerRadius != null && cornerRadius > 0f) {

                border_gradient.cornerRadius = px(cornerRadius)

                val borderWidthPx = borderWidth?.let { px(borderWidth).roundToInt() } ?: 0
                val gradientBorderColor = getBorderColor()

                border_gradient.setStroke(
                    borderWidthPx,
                    parseColor(
                        gradientBorderColor,
                        gradient.colors!!.map { parseColor(it) }.firstOrNull() ?: parseColor(backgroundColor)
                    )
                )
            }

            view.background = border_gradient
            view.clipToOutline = true
        } else if (cornerRadius != null && cornerRadius > 0f) {

            val border_gradient = GradientDrawable()
            border_gradient.cornerRadius = px(cornerRadius)
            border_gradient.setColor(ColorStateList.valueOf(parseColor(backgroundColor)))

            val borderWidthPx = borderWidth?.let { px(borderWidth).roundToInt() } ?: 0

            border_gradient.setStroke(
                borderWidthPx,
                parseColor(getBorderColor(), parseColor(backgroundColor))
            )

            // This shape is the ripple's mask: the same corner radius and a fully opaque color, so
            // the ripple stays inside the rounded corners.
            val null_gradient = GradientDrawable()
            null_gradient.cornerRadius = px(cornerRadius)
            null_gradient.setColor(
                ColorStateList.valueOf(
                    ColorUtils.setAlphaComponent(
                        parseColor(backgroundColor),
                        255
                    )
                )
            )

            // The ripple is a light shade on a dark background and a dark one on a light
            // background, so that it shows, with the bordered shape as its content.
            view.background = RippleDrawable(
                ColorStateList.valueOf(
                    if (ColorUtils.calculateLuminance(parseColor(backgroundColor)) > 0.5) 0x33000000 else 0x33FFFFFF
                ),
                border_gradient,
                null_gradient
            )

            view.clipToOutline = true
        } else if (backgroundColor != null) {
            view.setBackgroundColor(parseColor(backgroundColor))
        }
    }

    /**
     * An explicit border color on the current style beats the border gradient. Otherwise the first
     * gradient color beats the border color. For example, with no current borderColor, a default
     * of X and gradient colors [a, b], the result is a.
     */
    fun getBorderColor(): String? {
        val borderColor = component.style().borderColor ?: component.defaultStyle().borderColor
        val borderGradient = component.style().borderGradient ?: component.defaultStyle().borderGradient

        val gradientBorderColor = if(component.style().borderColor != null) {
            Pair(borderColor, borderGradient?.colors?.firstOrNull())
        } else {
            Pair(borderGradient?.colors?.firstOrNull(), borderColor)
        }

        return gradientBorderColor.first ?: gradientBorderColor.second
    }

    /**
     * Snaps any angle to the nearest of four axis orientations. On a tie it takes the lower one,
     * so 45 gives 0, TOP_BOTTOM, while 60 gives 90, LEFT_RIGHT. Angles outside -90..180 clamp to
     * the nearest end.
     */
    fun getGradientOrientation(degree: Float?): GradientDrawable.Orientation {
        if(degree == null) return GradientDrawable.Orientation.TOP_BOTTOM

        val supportedDegree = listOf(-90f, 90f, 0f, 180f)

        val mapGradientDegree = hashMapOf(
            -90f to GradientDrawable.Orientation.RIGHT_LEFT,
            90f to GradientDrawable.Orientation.LEFT_RIGHT,
            0f to GradientDrawable.Orientation.TOP_BOTTOM,
            180f to GradientDrawable.Orientation.BOTTOM_TOP
        )

        // Beyond 180 there is no ceiling, so it becomes 180; below -90 there is no floor, so it
        // becomes -90. For 200, the ceiling and the floor are both 180 and the result is
        // BOTTOM_TOP.
        val diffCeilDegree = TreeSet(supportedDegree).ceiling(degree)?:180f
        val diffFloorDegree = TreeSet(supportedDegree).floor(degree)?:-90f

        val orientation = if(diffCeilDegree - degree < degree - diffFloorDegree){
            mapGradientDegree[diffCeilDegree] ?: GradientDrawable.Orientation.TOP_BOTTOM
        } else {
            mapGradientDegree[diffFloorDegree] ?: GradientDrawable.Orientation.TOP_BOTTOM
        }
        return orientation
    }

    open fun onHidden() {}

    /**
     * Does nothing for components without an action, so they get no click, touch or focus
     * handling.
     */
    fun handleAction() {
        component.action?.let { action ->
            componentView.setOnClickListener {
                // A transparent component resets to normal instead of running its action.
                if (component.style().alpha == 0f) {
                    updateState(ComponentState.normal)
                } else
                    startAction(action)
            }

            // The listener returns true for every event, so the view's own click detection never
            // runs; a click happens only through performClick on ACTION_UP. Hidden or loading
            // components swallow all touches.
            componentView.setOnTouchListener { view, event ->
                if (component.style().alpha == 0f) {
                    return@setOnTouchListener true
                }

                if (component.state == ComponentState.loading) {
                    return@setOnTouchListener true
                }

                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // This prevents from overriding state when clicking subview
                        if (component.state != ComponentState.selected && component.state != ComponentState.highlighted) {
                            updateState(ComponentState.highlighted)
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        view.performClick()
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        if (component.state == ComponentState.highlighted) {
                            updateState(ComponentState.normal)
                        }
                    }
                }
                true
            }

            // On first wiring, the component starts selected when its plan or presentation matches
            // the controller's current selection.
            if (PLYViewController.current?.selectedPlanId != null && action.planVendorId == PLYViewController.current?.selectedPlanId) {
                updateState(ComponentState.selected)
            } else if (PLYViewController.current?.selectedPresentationId != null && action.presentationVendorId == PLYViewController.current?.selectedPresentationId) {
                updateState(ComponentState.selected)
            }

            if (getDeviceType(context) == "TV") {
                handleFocusForTv(component)
            }
        }
    }

    /**
     * The state changes only between normal and focused, so selected, highlighted and loading
     * states survive focus moves.
     */
    fun handleFocusForTv(component: T) {
        if (component.focusable == false) return

        (componentView.parent as? ViewGroup)?.clipToPadding = false

        componentView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && component.style().alpha != 0f) {
                if (component.state == ComponentState.normal) {
                    updateState(ComponentState.focused)
                }
                componentView.animate().scaleX(1.05f).scaleY(1.05f).start()
                componentView.elevation = px(8)
            } else {
                if (component.state == ComponentState.focused) {
                    updateState(ComponentState.normal)
                }
                componentView.animate().scaleX(1f).scaleY(1f).start()
                componentView.elevation = 0f
            }
        }
    }

    /**
     * A null focusable counts as focusable; only an explicit false, transparency or a missing
     * action rules it out.
     */
    val isFocusable: Boolean
        get() {
            return component.style().alpha != 0f && component.action != null && (component.focusable == null || component.focusable == true)
        }

    open fun setup(parent: ViewGroup) {
        // The parent and isSetup must be set before handleAction, because handleAction can call
        // updateState, and updateState calls draw, which reads the parent.
        this.parent = parent
        this.componentView.tag = component.type

        isSetup = true

        // Focus starts off here; draw() then turns it back on for TV when isFocusable allows it.
        this.componentView.isFocusableInTouchMode = false
        this.componentView.isFocusable = false

        // A generated id is given only when none exists, so ids set elsewhere are kept.
        if (this.componentView.id == View.NO_ID) {
            this.componentView.id = View.generateViewId()
        }

        handleAction()

        draw()
    }

    open fun draw() {
        // Without setup the lateinit parent is unassigned, so drawing is skipped.
        if (!isSetup) return

        // Widths are resolved against the parent's inner width, heights against its inner height
        val parentWidth = parent.measuredWidth - parent.paddingLeft - parent.paddingRight
        val parentHeight = parent.measuredHeight - parent.paddingTop - parent.paddingBottom
        componentMaxWidth = getProperDimensions(componentView, component.style().maxWidth, parentWidth)
        componentMinWidth = getProperDimensions(componentView, component.style().minWidth, parentWidth)
        componentMaxHeight = getProperDimensions(componentView, component.style().maxHeight, parentHeight)
        componentMinHeight = getProperDimensions(componentView, component.style().minHeight, parentHeight)

        this.applyForView(this.componentView)

        val component = this.component
        if (isTV(context)) {
            // Labels that have highlights keep their focusability unchanged.
            if (component is Label) {
                val hasHighlights = component.highlights != null && component.highlights!!.isNotEmpty()
                if (!hasHighlights) {
                    this.componentView.isFocusable = isFocusable
                    this.componentView.isFocusableInTouchMode = isFocusable
                }
            } else {
                this.componentView.isFocusable = isFocusable
                this.componentView.isFocusableInTouchMode = isFocusable
            }
        }

        // Give focus to the selected button on TV
        if (getDeviceType(context) == "TV" && component.state == ComponentState.selected &&
            (component.action?.type == ActionType.open_presentation || component.action?.type == ActionType.select_plan)) {
            this.componentView.requestFocus()
        }
    }

    /**
     * Launched in this view's scope, so it runs on the main dispatcher and returns the Job.
     */
    internal fun startAction(action: Action): Job = launch {
        when (action.type) {
            ActionType.navigate -> {
                PLYViewController.navigate(action)
            }
            ActionType.select_plan -> PLYViewController.applySelectedForPlan(component, action.planVendorId)
            ActionType.select_presentation -> PLYViewController.applySelectedForPresentation(component, action.presentationVendorId)
            ActionType.open_presentation -> PLYViewController.openPresentation(action.presentationVendorId)
            ActionType.purchase -> {
                // The controller keeps this view, paired with the state to use after the purchase,
                // before the view shows loading. A loading view ignores touches.
                PLYViewController.viewWithAction = (
                    Pair(
                        this@FentenoView,
                        ComponentState.selected
                    )
                )
                updateState(ComponentState.loading)
                PLYViewController.onPurchase(action.planVendorId)
            }
            ActionType.restore -> {
                // Unlike purchase, restore records the component's current state and not selected.
                PLYViewController.viewWithAction = (
                    Pair(
                        this@FentenoView,
                        component.state
                    )
                )
                updateState(ComponentState.loading)
                PLYViewController.restore()
            }
            ActionType.login -> PLYViewController.login()
            ActionType.close -> PLYViewController.close()
            ActionType.promo_code -> PLYViewController.openPromoCode()
            else -> {}
        }
    }

    /**
     * The state is written and the view redrawn.
     */
    open fun updateState(state: ComponentState) {
        if (!isSetup && !component.hasState(state)) {
            return
        }

        component.state = state
        draw()
    }

    open fun onDisplayed() {}

    open fun onDestroy() {}
}
