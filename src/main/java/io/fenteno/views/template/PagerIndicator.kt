/*
 * Drawing follows a chain of calls. The scroll listener that setRecyclerView adds calls
 * updateFromPager. That method asks the snap helper for the settled item, maps it to a page with
 * pageOf and stores the page in currentItem, whose setter redraws. setPageCount changes both the
 * size and the number of dots. Until both a pager and a snap helper are set, scrolling leaves the
 * selected dot unchanged.
 */
package io.fenteno.views.template

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import io.fenteno.views.px

/**
 * The dots under a carousel: one per page, the current one in the selected colour. It follows the
 * pager as it scrolls. When the pager holds more items than pages (an infinite carousel, whose
 * first and last items are copies of the last and first pages), item i is page i - 1, wrapped.
 */
class PagerIndicator(context: Context) : View(context) {
    private var recyclerView: RecyclerView? = null
    private var snapHelper: SnapHelper? = null
    private var pageCount = 0
    private val selectedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val unselectedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY }
    private val dotSize = 8.px
    private val dotSpacing = 8.px

    /**
     * A page index, not an item index. A value set from outside is not checked, and one outside 0
     * until pageCount leaves no dot selected.
     */
    var currentItem: Int = 0
        set(value) {
            if (field != value) {
                field = value
                invalidate()
            }
        }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            updateFromPager()
        }
    }

    fun setRecyclerView(recyclerView: RecyclerView) {
        // Detaches from any earlier pager first, so an old pager stops moving these dots.
        this.recyclerView?.removeOnScrollListener(scrollListener)
        this.recyclerView = recyclerView
        recyclerView.addOnScrollListener(scrollListener)
    }

    fun setSnapHelper(snapHelper: SnapHelper) {
        this.snapHelper = snapHelper
    }

    fun setPageCount(count: Int) {
        pageCount = count
        // The page count sets the measured width, so a new layout is needed as well as a redraw.
        requestLayout()
        invalidate()
    }

    fun setSelectedColor(color: Int) {
        selectedPaint.color = color
        invalidate()
    }

    fun setUnselectedColor(color: Int) {
        unselectedPaint.color = color
        invalidate()
    }

    /** The page of a pager item. */
    fun pageOf(position: Int, itemCount: Int): Int {
        // With no pages, every item maps to page 0.
        if (pageCount <= 0) return 0
        // Example with 3 pages and 5 items: item 0, the copy of the last page, gives floorMod(-1,
        // 3) = 2; item 1 gives 0; item 4, the copy of the first page, gives floorMod(3, 3) = 0.
        // When items do not outnumber pages, positions are clamped into 0..2.
        return if (itemCount > pageCount) Math.floorMod(position - 1, pageCount) else position.coerceIn(0, pageCount - 1)
    }

    private fun updateFromPager() {
        val pager = recyclerView ?: return
        val layoutManager = pager.layoutManager ?: return
        // The snap view is the item the helper would settle on; with none, currentItem keeps its
        // value.
        val snapView = snapHelper?.findSnapView(layoutManager) ?: return
        val position = layoutManager.getPosition(snapView)
        if (position != RecyclerView.NO_POSITION) {
            currentItem = pageOf(position, layoutManager.itemCount)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Dots plus the gaps between them: 3 pages give 3 dotSize + 2 dotSpacing, plus horizontal
        // padding. coerceAtLeast keeps 0 pages from counting a negative gap.
        val width = paddingLeft + paddingRight + pageCount * dotSize + (pageCount - 1).coerceAtLeast(0) * dotSpacing
        setMeasuredDimension(
            resolveSize(width, widthMeasureSpec),
            resolveSize(dotSize + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (pageCount <= 0) return
        val total = pageCount * dotSize + (pageCount - 1) * dotSpacing
        // Starts at the left edge of the centred row plus one radius, since drawCircle takes a
        // centre; each step moves by one dot and one gap.
        var x = (width - total) / 2f + dotSize / 2f
        val y = height / 2f
        for (page in 0 until pageCount) {
            canvas.drawCircle(x, y, dotSize / 2f, if (page == currentItem) selectedPaint else unselectedPaint)
            x += dotSize + dotSpacing
        }
    }
}
