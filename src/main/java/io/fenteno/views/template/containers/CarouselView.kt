/*
 * Shows a carousel component as a horizontal RecyclerView whose pages snap one at a time, with an
 * optional page indicator and optional timed rotation. setup builds the pager and adapter, then
 * posts setupTiles, which fills the adapter's list and lays out the pager and indicator with a
 * ConstraintSet. Each Holder.bind creates a tile's child view and reports it back through
 * onChildCreated. When a scroll settles on a new page, the scroll listener updates the indicator,
 * hides and displays children and calls applySelectionOfChild, which records selectedChild and
 * passes the tile's plan and presentation ids to PLYViewController. In infinite mode the list
 * holds a copy of the last component in front and a copy of the first at the end, and positionOf
 * turns component indexes into adapter positions to match.
 */
package io.fenteno.views.template.containers

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import io.fenteno.common.getDeviceType
import io.fenteno.ext.ComponentState
import io.fenteno.views.computeHeight
import io.fenteno.views.computeWidth
import io.fenteno.views.getComponentView
import io.fenteno.views.parseColor
import io.fenteno.views.px
import io.fenteno.views.template.PLYViewController
import io.fenteno.views.template.PagerIndicator
import io.fenteno.views.template.FentenoView
import io.fenteno.views.template.children.ImageView
import io.fenteno.views.template.children.LabelView
import io.fenteno.views.template.children.LottieView
import io.fenteno.views.template.children.VideoView
import io.fenteno.views.template.models.Action
import io.fenteno.views.template.models.Carousel
import io.fenteno.views.template.models.Component
import io.fenteno.views.template.models.Label
import io.fenteno.views.template.views.PLYFrameLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The touch listener set in setup only observes events and returns false, so the pager still
 * scrolls on touch.
 */
@SuppressLint("ClickableViewAccessibility")
internal class CarouselView(override val context: Context, override val component: Carousel): ContainerView<Carousel>(context, component) {

    /**
     * Binds each entry of list to a Holder; list starts empty and is filled by setupTiles once the
     * container's width has been read.
     */
    class Adapter(
        val carousel: Carousel,
        val list: MutableList<Component> = mutableListOf(),
        val childCreated: ((child: FentenoView<*>) -> Unit),
        val childClicked: ((child: Component) -> Unit)
    ) : RecyclerView.Adapter<Holder>() {

        /**
         * Width of the carousel in pixels, set by setupTiles; Holder adds it to a non-positive
         * tile width.
         */
        var containerWidth = 0
        /**
         * Gap between tiles, read from spaceBetweenTiles and turned into pixels by Holder with px.
         */
        var space = 0

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            // The last position is flagged so that only that tile also gets an end margin.
            holder.bind(list[position], position == list.lastIndex, containerWidth, space, childCreated, childClicked)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            // Each holder wraps an empty FrameLayout; bind fills it again for every position it
            // shows.
            return Holder(FrameLayout(parent.context), carousel)
        }

    }

    class Holder(
        private val frameLayout: FrameLayout,
        private val carousel: Carousel
    ) : RecyclerView.ViewHolder(frameLayout) {

        /**
         * Rebuilds the tile from scratch on each call: sizes the wrapper, swaps in the child's
         * view, reports the child, sets it up and wires focus and click handling.
         */
        fun bind(
            component: Component,
            isLast: Boolean,
            containerWidth: Int,
            space: Int,
            childCreated: ((child: FentenoView<*>) -> Unit),
            childClicked: ((child: Component) -> Unit)
        ) {

            val context = frameLayout.context

            // A null result falls back to an empty LabelView, so a tile is still drawn.
            val childView = frameLayout.getComponentView(component) ?: LabelView(
                context,
                Label()
            )
            val view = childView.componentView

            // With tileWidth set, a result of zero or less is taken relative to the container: for
            // example -40 with containerWidth 400 gives a 360-pixel tile; without tileWidth the
            // component's own width is used, defaulting to MATCH_PARENT.
            val computedWidth = carousel.tileWidth?.let {
                var width = view.computeWidth(carousel.tileWidth!!)
                if (width <= 0) {
                    width += containerWidth
                }
                width
            } ?: kotlin.run {
                view.computeWidth(component.style().width,ViewGroup.LayoutParams.MATCH_PARENT)
            }

            val computedHeight = component.style().let { view.computeHeight(it.height,ViewGroup.LayoutParams.MATCH_PARENT)
            }

            // Every tile gets the gap at its start and only the last also at its end, so with
            // space 8 and three tiles each edge and gap measures 8.px.
            val params = RecyclerView.LayoutParams(computedWidth, computedHeight).apply {
                marginStart = space.px
                marginEnd = if (isLast) space.px else 0
            }

            frameLayout.layoutParams = params

            with (frameLayout) {
                // Clears whatever an earlier bind put in this reused FrameLayout before adding the
                // new child.
                removeAllViews()
                addView(view)
            }

            // Reported before setup so the carousel's children list grows in bind order;
            // onChildCreated ignores a child it already holds.
            childCreated(childView)

            with(view.computeHeight(component.style().height,ViewGroup.LayoutParams.MATCH_PARENT)) {
                view.layoutParams = FrameLayout.LayoutParams(computedWidth,this)
            }

            // getComponentView has already set the child up in frameLayout: setting it up again
            // would add a stack's or a frame's children twice. Other children are set up here.
            if (childView.isSetup) {
                // Nothing to do
            } else if (childView is StackView) {
                childView.setup(frameLayout)
            } else if (childView is FrameView) {
                childView.setup(frameLayout)
            } else if (childView is LabelView) {
                childView.setup(frameLayout)
            } else if (childView is ImageView) {
                childView.setup(frameLayout)
            } else if (childView is LottieView) {
                childView.setup(frameLayout)
            } else if (childView is VideoView) {
                childView.setup(frameLayout)
            }

            // TV part
            val action = component.action
            // On TV, only tiles with an action, whose focusable flag is not false, can take focus.
            if (context.getDeviceType() == "TV" && action != null && component.focusable != false) {
                view.isFocusable = true
                view.isFocusableInTouchMode = true
                val tvParent = view.parent as ViewGroup?
                tvParent?.clipToPadding = false

                view.setOnFocusChangeListener { v, hasFocus ->
                    focusChanged(component, view, childView, v, hasFocus)
                }
            }

            // Tiles without an action get no click listener.
            if (action != null) {
                view.setOnClickListener {
                    clicked(component, childView, action, childClicked, it)
                }
            }
        }

        /**
         * Scales and raises the tile while it holds focus; a fully transparent tile stays at
         * normal scale, and the action is started on both gaining and losing focus.
         */
        private fun focusChanged(
            component: Component,
            view: View,
            childView: FentenoView<*>,
            v: View,
            hasFocus: Boolean
        ) {
            if (hasFocus &&
                component.style().alpha != 0f) {
                view.animate().scaleX(1.05f).scaleY(1.05f).start()
                view.elevation = 8.px.toFloat()
            } else {
                view.animate().scaleX(1.0f).scaleY(1.0f).start()
                view.elevation = 0.0f
            }
            val action = component.action!!
            childView.startAction(action)
        }

        /**
         * A fully transparent tile only returns to the normal state; otherwise the action runs and
         * the carousel is told which component was tapped.
         */
        private fun clicked(
            component: Component,
            childView: FentenoView<*>,
            action: Action,
            childClicked: ((child: Component) -> Unit),
            view: View
        ) {
            if (component.style().alpha == 0f) {
                childView.updateState(ComponentState.normal)
            } else {
                childView.startAction(action)
                childClicked(component)
            }
        }
    }

    /**
     * Root container that holds the pager and, when a page control is set, the indicator.
     */
    override val view = PLYFrameLayout(context)

    private lateinit var viewPager: RecyclerView
    private lateinit var adapter: Adapter
    private lateinit var pagerIndicator: PagerIndicator
    /**
     * Component found under the pager indicator at the last settle; selectedPlan and
     * selectedPresentation skip scrolling when it already carries the requested id.
     */
    private var selectedChild: Component? = null

    private var rotationJob: Job? = null

    /**
     * Adapter position of the last settled page, so a settle on the same page does nothing more.
     */
    private var lastPosition = RecyclerView.NO_POSITION

    private val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    private val snapHelper = PagerSnapHelper()

    /**
     * Stops timed rotation while hidden; onTouch can start it again.
     */
    override fun onHidden() {
        super.onHidden()
        rotationJob?.cancel()
    }

    /**
     * Cancels rotation, removes scroll listeners and empties the adapter so the pager drops its
     * tiles.
     */
    override fun onDestroy() {
        super.onDestroy()
        rotationJob?.cancel()
        rotationJob = null
        viewPager.clearOnScrollListeners()
        adapter.list.clear()
        adapter.notifyDataSetChanged()

    }

    override fun draw() {
        super.draw()
        // Applies the component's min and max bounds to the root container.
        view.setParams(componentMinWidth, componentMaxWidth, componentMinHeight, componentMaxHeight)
    }

    override fun setup(parent: ViewGroup) {
        super.setup(parent)

        viewPager = RecyclerView(context)
        viewPager.layoutManager = layoutManager
        viewPager.id = View.generateViewId()

        adapter = Adapter(
            component,
            childCreated = { onChildCreated(it, component)},
            childClicked = { selectComponent(it)},
        )
        // The snap helper makes pages stop one per fling; both the scroll listener and
        // startRotation read the centred page through it.
        snapHelper.attachToRecyclerView(viewPager)
        viewPager.adapter = adapter
        // Keeps as many offscreen holders as there are components, so swiping back often reuses a
        // tile without binding it again.
        viewPager.setItemViewCacheSize(component.components().size)
        view.addView(viewPager)

        view.layoutParams = ViewGroup.LayoutParams(
            view.computeWidth(component.style().width,ViewGroup.LayoutParams.MATCH_PARENT),
            view.computeHeight(component.style().height,ViewGroup.LayoutParams.WRAP_CONTENT)
        )

        // Inside this block, this and this@with are the infinite flag, defaulting to false.
        with (component.infinite ?: false) {
            // Posted so setupTiles reads view.width later rather than during setup.
            view.post {
                setupTiles(this)
            }
            viewPager.addOnScrollListener(object: RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Acts only when scrolling stops, on the page the snap helper centres;
                        // with no centred view there is nothing to update.
                        val centerView = snapHelper.findSnapView(layoutManager) ?: return
                        val pos = layoutManager.getPosition(centerView)

                        if (pos == lastPosition) return

                        // With components A, B, C the list is C, A, B, C, A: landing on 0 jumps
                        // without animation to 3 and shows indicator 2, landing on 4 jumps to 1
                        // and shows 0, and any other position p shows p - 1.
                        if (this@with) {
                            if (pos == 0) {
                                viewPager.scrollToPosition(adapter.list.lastIndex - 1)
                                pagerIndicator.currentItem = component.components().lastIndex
                            } else if (pos == adapter.list.lastIndex) {
                                viewPager.scrollToPosition(1)
                                pagerIndicator.currentItem = 0
                            } else {
                                pagerIndicator.currentItem = pos - 1
                            }
                        }

                        // The previously selected child is hidden and the child at the indicator's
                        // index in children is displayed.
                        val childToHide = this@CarouselView.children.firstOrNull { it.component == selectedChild }
                        childToHide?.onHidden()

                        val childToDisplay = this@CarouselView.children.getOrNull(pagerIndicator.currentItem)
                        childToDisplay?.onDisplayed()

                        // Selection is applied in a coroutine, as applySelectionOfChild is a
                        // suspend function.
                        launch {
                            applySelectionOfChild(component)
                        }

                        lastPosition = pos
                    }
                }
            })
        }

        // Delegates to onTouch so that releasing a finger restarts the autoplay timer.
        viewPager.setOnTouchListener {
                touched, event ->
            return@setOnTouchListener this.onTouch(touched, event)
        }

        if (component.autoplay == true) {
            rotationJob = startRotation()
        }

    }

    /**
     * Must run after setup has created viewPager and adapter; reads view.width into
     * containerWidth, so it only gives a useful width once the view has been laid out.
     */
    private fun setupTiles(infinite: Boolean) {

        component.spaceBetweenTiles?.let {
            // With a gap set, clipping is turned off so the margins around tiles are not cut off.
            viewPager.clipChildren = false
            viewPager.clipToPadding = false
            adapter.space = it
        }

        adapter.containerWidth = view.width
        adapter.list.addAll(component.components())

        // The copies are added only when there are at least two components; the scroll to 1 puts
        // the real first component in view.
        if (infinite && component.components().size > 1) {
            adapter.list.add(0, component.components().last())
            adapter.list.add(component.components().first())
            viewPager.scrollToPosition(1)
        }

        adapter.notifyDataSetChanged()

        drawViewPager(viewPager, component)
    }

    /**
     * Pins the pager to the container's start, end and top and builds the indicator; the pager's
     * bottom goes either to the parent or to the indicator.
     */
    fun drawViewPager(viewPager: RecyclerView, component: Carousel) {

        val constraintSet = ConstraintSet().also {
            it.clone(view)
        }

        constraintSet.connect(viewPager.id,ConstraintSet.START,ConstraintSet.PARENT_ID,ConstraintSet.START)
        constraintSet.connect(viewPager.id,ConstraintSet.END,ConstraintSet.PARENT_ID,ConstraintSet.END)
        constraintSet.connect(viewPager.id,ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP)
        constraintSet.constrainWidth(viewPager.id,ConstraintSet.MATCH_CONSTRAINT)
        constraintSet.constrainHeight(viewPager.id,ConstraintSet.MATCH_CONSTRAINT)

        pagerIndicator = PagerIndicator(
            context,
        )
        pagerIndicator.id = View.generateViewId()
        pagerIndicator.setRecyclerView(viewPager)
        // The page count is the number of components, not the adapter's size, so the copies added
        // in infinite mode are not counted.
        pagerIndicator.setPageCount(component.components().size)
        pagerIndicator.setSnapHelper(snapHelper)

        // Without a page control the indicator is never added to the view, and the pager takes the
        // full height.
        component.pageControl?.let {
            pagerIndicator.setSelectedColor(it.style().selectedColor.parseColor(Color.WHITE))
            pagerIndicator.setUnselectedColor(it.style().unSelectedColor.parseColor(Color.LTGRAY))

            displayPagerIndicator(constraintSet)
        } ?: constraintSet.connect(viewPager.id,ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM)

        constraintSet.applyTo(view)
    }

    /**
     * Outside means the indicator sits below the pager, 10.px under it, with the pager's bottom
     * tied to its top; otherwise the pager runs to the parent's bottom and the indicator lies over
     * it. Either way the indicator is 10.px above the bottom edge.
     */
    fun displayPagerIndicator(constraintSet: ConstraintSet) {
        if (component.pageControlPosition == "outside") {
            constraintSet.connect(pagerIndicator.id,ConstraintSet.TOP,viewPager.id,ConstraintSet.BOTTOM,10.px)
            constraintSet.connect(viewPager.id,ConstraintSet.BOTTOM,pagerIndicator.id,ConstraintSet.TOP)
        } else {
            constraintSet.connect(viewPager.id,ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM)
        }
        constraintSet.connect(pagerIndicator.id,ConstraintSet.START,ConstraintSet.PARENT_ID,ConstraintSet.START)
        constraintSet.connect(pagerIndicator.id,ConstraintSet.END,ConstraintSet.PARENT_ID,ConstraintSet.END)
        constraintSet.connect(pagerIndicator.id,ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,10.px)
        constraintSet.constrainWidth(pagerIndicator.id,ConstraintSet.MATCH_CONSTRAINT)
        constraintSet.constrainHeight(pagerIndicator.id,ConstraintSet.WRAP_CONTENT)

        view.addView(pagerIndicator)
    }

    fun startRotation(): Job {
        // On the main thread, as it reads the pager's layout; delay does not block it.
        return launch {
            // The interval defaults to 5000 ms and is waited for once before the first move.
            val autoplayInterval = component.interval ?: 5000
            val infinite = component.infinite == true

            if (!isActive) return@launch
            delay(autoplayInterval)

            while(true) {
                val centerView = snapHelper.findSnapView(layoutManager) ?: return@launch
                var pos = layoutManager.getPosition(centerView)
                // Moves one page forward and wraps to 0 after the last: with 5 items, 2 becomes 3
                // and 4 becomes 0.
                pos = if (pos < layoutManager.itemCount - 1) pos + 1 else 0
                // Wrapping to 0 ends the rotation unless the carousel is infinite; a missing
                // centred view also ends it.
                if (isActive && (pos != 0 || infinite)) {
                    // Scrolling and indicator updates touch views, so they run on the main thread.
                    withContext(Dispatchers.Main) {
                        // The wrap to 0 jumps without animation and resets the indicator; other
                        // steps scroll smoothly.
                        if (pos == 0) {
                            viewPager.scrollToPosition(pos)
                            pagerIndicator.currentItem = 0
                        } else {
                            viewPager.smoothScrollToPosition(pos)
                        }
                    }
                    if (isActive) {
                        delay(autoplayInterval)
                    } else {
                        break
                    }
                    continue
                }
                cancel()
                break
            }
        }
    }

    private fun onTouch(touched: View, event: MotionEvent): Boolean {
        // Restarting on finger release resets the wait, so a page shows a full interval after the
        // user lets go.
        if (event.action == MotionEvent.ACTION_UP && component.autoplay == true) {
            rotationJob?.cancel()
            rotationJob = startRotation()
        }

        // False leaves the event to the RecyclerView for normal scrolling.
        return false
    }

    fun selectComponent(component: Component) {
        // Index is in component order; positionOf adds the prepended copy's shift in infinite mode.
        // Smooth, as selectedPlan scrolls after a tap, so both scrolls end on the tapped tile.
        val index = this.component.components().indexOf(component)
        // A component not in this carousel gives -1 and is ignored.
        if (index >= 0) {
            viewPager.smoothScrollToPosition(positionOf(index))
        }
    }

    /** The adapter position of the component of index `index`: one more in infinite mode, for the prepended copy. */
    private fun positionOf(index: Int): Int = index + (adapter.list.size - component.components().size) / 2

    /**
     * Adds each child once; on the first one added it waits 200 ms and applies the initial
     * selection.
     */
    fun onChildCreated(child: FentenoView<*>, carousel: Carousel) {
        if (children.contains(child)) {
            return
        }
        children.add(child)
        if (children.size == 1) {
            launch {
                delay(200)
                applySelectionOfChild(carousel)
            }
        }
    }

    suspend fun applySelectionOfChild(component: Carousel) {
        // Takes the component at the indicator's current index, or null when the index is out of
        // range; selectedChild is set before the controller calls.
        val child = component.components().getOrNull(pagerIndicator.currentItem)
        selectedChild = child

        // With no child or no action, null ids are passed on.
        PLYViewController.applySelectedForPresentation(child, child?.action?.presentationVendorId)
        PLYViewController.applySelectedForPlan(child, child?.action?.planVendorId)
    }

    /**
     * Does nothing on TV or when the selected child already has this plan; otherwise each
     * component with this plan id starts a smooth scroll to its position.
     */
    fun selectedPlan(planId: String) {
        // Carousel only if not TV
        if (context.getDeviceType() == "TV") return

        val childSelected = selectedChild?.action?.planVendorId
        if (childSelected == planId) return

        this.component.components().forEachIndexed { index, child ->
            if (child.action?.planVendorId == planId) {
                viewPager.smoothScrollToPosition(positionOf(index))
            }
        }
    }

    /**
     * Same as selectedPlan, matched on the presentation vendor id instead.
     */
    fun selectedPresentation(presentationId: String) {
        // Carousel only if not TV
        if (context.getDeviceType() == "TV") return

        val childSelected = selectedChild?.action?.presentationVendorId
        if (childSelected == presentationId) return

        this.component.components().forEachIndexed { index, child ->
            if (child.action?.presentationVendorId == presentationId) {
                viewPager.smoothScrollToPosition(positionOf(index))
            }
        }
    }
}
