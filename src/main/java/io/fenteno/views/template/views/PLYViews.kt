/*
 * Caps and floors the size of four kinds of view during layout. Each of the four bounded classes
 * holds its own SizeBounds. setParams stores the bounds, applies any positive minimum to the view
 * and asks for a new layout. Each onMeasure then passes the parent's specs through widthSpec and
 * heightSpec before the superclass measures. Bounds set after a measure pass take effect only on
 * the next pass, which the requestLayout in set schedules.
 */
package io.fenteno.views.template.views

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.exoplayer2.ui.StyledPlayerView

/** A view whose size a component's style bounds: values of 0 or less mean no bound. */
interface PLYSizeBounded {
    fun setParams(minWidth: Int, maxWidth: Int, minHeight: Int, maxHeight: Int)
}

/** The bounds of a view and the measure specs they give. */
internal class SizeBounds {
    /**
     * The four bounds start at 0, so until setParams is called bound returns every spec unchanged.
     */
    private var minWidth = 0
    private var maxWidth = 0
    private var minHeight = 0
    private var maxHeight = 0

    fun set(view: View, minWidth: Int, maxWidth: Int, minHeight: Int, maxHeight: Int) {
        this.minWidth = minWidth
        this.maxWidth = maxWidth
        this.minHeight = minHeight
        this.maxHeight = maxHeight
        // Only positive minimums are applied, so passing 0 or less leaves the view's existing
        // minimum as it was rather than resetting it.
        if (minWidth > 0) view.minimumWidth = minWidth
        if (minHeight > 0) view.minimumHeight = minHeight
        view.requestLayout()
    }

    fun widthSpec(spec: Int) = bound(spec, minWidth, maxWidth)

    fun heightSpec(spec: Int) = bound(spec, minHeight, maxHeight)

    /**
     * A worked case: max 200 turns EXACTLY 300 into EXACTLY 200 and AT_MOST 300 into AT_MOST 200.
     * min 100 turns EXACTLY 50 into EXACTLY 100. When min exceeds max, the floor wins: max 100,
     * min 150 and EXACTLY 300 give EXACTLY 150.
     */
    private fun bound(spec: Int, min: Int, max: Int): Int {
        val mode = View.MeasureSpec.getMode(spec)
        var size = View.MeasureSpec.getSize(spec)
        if (max > 0) {
            // An UNSPECIFIED spec has no size to cap, so it becomes AT_MOST max. This early return
            // skips the minimum, leaving it to the view's minimum size.
            if (mode == View.MeasureSpec.UNSPECIFIED) return View.MeasureSpec.makeMeasureSpec(max, View.MeasureSpec.AT_MOST)
            size = size.coerceAtMost(max)
        }
        // Only an EXACTLY spec is raised to the minimum. An AT_MOST spec keeps its size, because
        // raising it could exceed what the parent offers.
        if (min > 0 && mode == View.MeasureSpec.EXACTLY) size = size.coerceAtLeast(min)
        return View.MeasureSpec.makeMeasureSpec(size, mode)
    }
}

class PLYFrameLayout(context: Context) : ConstraintLayout(context), PLYSizeBounded {
    private val bounds = SizeBounds()

    override fun setParams(minWidth: Int, maxWidth: Int, minHeight: Int, maxHeight: Int) =
        bounds.set(this, minWidth, maxWidth, minHeight, maxHeight)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(bounds.widthSpec(widthMeasureSpec), bounds.heightSpec(heightMeasureSpec))
    }
}

class PLYStackLayout(context: Context) : LinearLayout(context), PLYSizeBounded {
    private val bounds = SizeBounds()

    /** The horizontal part of the gravity (Gravity.START, CENTER_HORIZONTAL, END). */
    @get:JvmName("getPlyHorizontalGravity")
    @set:JvmName("setPlyHorizontalGravity")
    var horizontalGravity: Int = 0
        set(value) {
            // The field keeps the value for the getter. The next call passes it to LinearLayout's
            // own gravity setter, not back into this property.
            field = value
            setHorizontalGravity(value)
        }

    /** The vertical part of the gravity (Gravity.TOP, CENTER_VERTICAL, BOTTOM). */
    @get:JvmName("getPlyVerticalGravity")
    @set:JvmName("setPlyVerticalGravity")
    var verticalGravity: Int = 0
        set(value) {
            field = value
            setVerticalGravity(value)
        }

    override fun setParams(minWidth: Int, maxWidth: Int, minHeight: Int, maxHeight: Int) =
        bounds.set(this, minWidth, maxWidth, minHeight, maxHeight)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(bounds.widthSpec(widthMeasureSpec), bounds.heightSpec(heightMeasureSpec))
    }
}

class PLYPlayerView(context: Context) : StyledPlayerView(context), PLYSizeBounded {
    private val bounds = SizeBounds()

    override fun setParams(minWidth: Int, maxWidth: Int, minHeight: Int, maxHeight: Int) =
        bounds.set(this, minWidth, maxWidth, minHeight, maxHeight)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(bounds.widthSpec(widthMeasureSpec), bounds.heightSpec(heightMeasureSpec))
    }
}

class PLYProgressBar(context: Context) : ProgressBar(context), PLYSizeBounded {
    private val bounds = SizeBounds()

    init {
        // The bar is indeterminate from construction, so it animates without any progress value
        // being set.
        isIndeterminate = true
    }

    override fun setParams(minWidth: Int, maxWidth: Int, minHeight: Int, maxHeight: Int) =
        bounds.set(this, minWidth, maxWidth, minHeight, maxHeight)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(bounds.widthSpec(widthMeasureSpec), bounds.heightSpec(heightMeasureSpec))
    }
}

/** A line drawn by its background colour. */
class PLYSeparator(context: Context) : View(context)

class PLYTextView(context: Context) : AppCompatTextView(context)
