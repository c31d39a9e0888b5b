/*
 * Scrolls itself sideways by 2 px every 16 ms, about 125 px per second, by reposting one Runnable
 * on the view while running is true.
 */
package com.example.yizhihui.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

//自动横向滚动的列表：start() 开始匀速滚动，stop() 停止
class CarouselRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {
    private var running = false

    private val scrollTask = object : Runnable {
        override fun run() {
            // stop() clears the flag and removes the pending post, so a run that was already
            // queued ends here.
            if (!running) return
            scrollBy(SPEED, 0)
            postDelayed(this, INTERVAL)
        }
    }

    fun start() {
        // A second start() is ignored, so only one chain of posts exists.
        if (running) return
        running = true
        postDelayed(scrollTask, INTERVAL)
    }

    fun stop() {
        running = false
        removeCallbacks(scrollTask)
    }

    override fun onDetachedFromWindow() {
        stop()
        super.onDetachedFromWindow()
    }

    companion object {
        private const val SPEED = 2
        private const val INTERVAL = 16L
    }
}
