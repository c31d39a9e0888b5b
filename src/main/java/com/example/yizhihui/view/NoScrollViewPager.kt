/*
 * Extends ViewPager with a flag that turns off swipe paging, while page changes made from code,
 * such as setCurrentItem, still work.
 */
package com.example.yizhihui.view

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * 可禁止左右滑动的ViewPager
 */
class NoScrollViewPager(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    private var canNotScroll = false

    /**
     * @param canNotScroll true 时禁止手势滑动切换页面
     */
    fun setCanNotScroll(canNotScroll: Boolean) {
        this.canNotScroll = canNotScroll
    }

    /**
     * While the flag is set, both touch hooks return false without calling the parent, so swipes
     * are neither intercepted nor handled and child views receive the gesture.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return !canNotScroll && super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return !canNotScroll && super.onTouchEvent(ev)
    }
}
