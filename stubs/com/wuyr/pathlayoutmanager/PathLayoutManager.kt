// Stands in for PathLayoutManager (com.wuyr.pathlayoutmanager): lays the items along a Path, itemOffset pixels
// apart, scaled by where they stand on it; scrolling moves them along the Path, and with auto-select the item
// nearest the select point is brought onto it and reported.
package com.wuyr.pathlayoutmanager

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Path
import android.graphics.PathMeasure
import android.support.v7.widget.RecyclerView

class PathLayoutManager(path: Path, private val itemOffset: Int) : RecyclerView.LayoutManager() {

    fun interface OnItemSelectedListener {
        fun onSelected(position: Int)
    }

    private val measure = PathMeasure(path, false)
    private val length = measure.length
    private var orientation = RecyclerView.VERTICAL
    private var cacheCount = 2
    private var scaleRatios = floatArrayOf()
    private var autoSelect = false
    private var autoSelectFraction = 0.5f
    private var listener: OnItemSelectedListener? = null
    private var offset = 0f // how far the items have moved back along the Path
    private var animator: ValueAnimator? = null

    fun setOrientation(orientation: Int) { this.orientation = orientation; requestLayout() }
    fun setCacheCount(count: Int) { cacheCount = count }
    /** pairs of (scale, fraction of the Path where that scale applies) */
    fun setItemScaleRatio(vararg ratios: Float) { scaleRatios = ratios; requestLayout() }
    fun setAutoSelect(autoSelect: Boolean) { this.autoSelect = autoSelect }
    fun setAutoSelectFraction(fraction: Float) { autoSelectFraction = fraction }
    fun setOnItemSelectedListener(listener: OnItemSelectedListener) { this.listener = listener }

    override fun generateDefaultLayoutParams() = RecyclerView.LayoutParams(
        RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        recycler.setViewCacheSize(cacheCount)
        detachAndScrapAttachedViews(recycler)
        val pos = FloatArray(2)
        for (i in 0 until itemCount) {
            val distance = i * itemOffset - offset
            if (distance < 0 || distance > length) continue
            val view = recycler.getViewForPosition(i)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            // Items are only placed and scaled here and never turned to the Path's tangent, unlike
            // the library, which by default rotates each item along the Path unless its direction
            // is fixed.
            measure.getPosTan(distance, pos, null)
            val w = getDecoratedMeasuredWidth(view)
            val h = getDecoratedMeasuredHeight(view)
            val left = pos[0].toInt() - w / 2
            val top = pos[1].toInt() - h / 2
            layoutDecorated(view, left, top, left + w, top + h)
            val scale = scaleAt(distance / length)
            view.scaleX = scale
            view.scaleY = scale
        }
        recycler.scrapList.toList().forEach { recycler.recycleView(it.itemView) }
    }

    private fun scaleAt(fraction: Float): Float {
        if (scaleRatios.size < 2) return 1f
        var prevScale = scaleRatios[0]
        var prevAt = scaleRatios[1]
        if (fraction <= prevAt) return prevScale
        for (i in 2 until scaleRatios.size - 1 step 2) {
            val scale = scaleRatios[i]
            val at = scaleRatios[i + 1]
            if (fraction <= at) return prevScale + (scale - prevScale) * (fraction - prevAt) / (at - prevAt)
            prevScale = scale
            prevAt = at
        }
        return prevScale
    }

    override fun canScrollVertically() = orientation == RecyclerView.VERTICAL
    override fun canScrollHorizontally() = orientation == RecyclerView.HORIZONTAL

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State) =
        scrollBy(dy, recycler, state)

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State) =
        scrollBy(dx, recycler, state)

    private fun scrollBy(delta: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        // Scrolling always stops at both ends in this stub; the library's overflow and loop scroll
        // modes are not offered.
        val target = (offset + delta).coerceIn(-length, ((itemCount - 1) * itemOffset).toFloat().coerceAtLeast(-length))
        val moved = (target - offset).toInt()
        offset += moved
        onLayoutChildren(recycler, state)
        return moved
    }

    override fun onScrollStateChanged(state: Int) {
        if (state == RecyclerView.SCROLL_STATE_IDLE && autoSelect && itemCount > 0 && animator == null) {
            val nearest = Math.round((offset + autoSelectFraction * length) / itemOffset)
            smoothScrollToPosition(nearest.coerceIn(0, itemCount - 1))
        }
    }

    /** moves item [position] onto the select point, then reports it when auto-select is on */
    fun smoothScrollToPosition(position: Int) {
        animator?.cancel()
        val target = position * itemOffset - autoSelectFraction * length
        val run = ValueAnimator.ofFloat(offset, target)
        animator = run
        run.addUpdateListener { offset = it.animatedValue as Float; requestLayout() }
        run.addListener(object : AnimatorListenerAdapter() {
            var cancelled = false
            override fun onAnimationCancel(a: Animator) { cancelled = true }
            override fun onAnimationEnd(a: Animator) {
                if (animator === run) animator = null
                if (!cancelled && autoSelect) listener?.onSelected(position)
            }
        })
        run.start()
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) =
        smoothScrollToPosition(position)
}
