/*
 * Looks up the title TextView of a tab in a flyco SlidingTabLayout. The library does not expose
 * its tab views, so the helper reads the private mTabsContainer field by reflection and searches
 * the tab's child for R.id.tv_tab_title.
 */
package com.example.yizhihui.utils

import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView

import com.example.yizhihui.R
import com.flyco.tablayout.SlidingTabLayout

object TabLayoutHelper {

    /**
     * tabCount comes from the caller and must equal the container's child count, or the wrong
     * child or null is used.
     */
    fun getLastTab(tabLayout: SlidingTabLayout,tabCount:Int):TextView?{
        // Reflection depends on this field name existing in the SlidingTabLayout class; if it is
        // absent, getDeclaredField throws.
        val field = tabLayout.javaClass.getDeclaredField("mTabsContainer")
        field.isAccessible = true
        val container = field.get(tabLayout) as LinearLayout
        val child = container.getChildAt(tabCount - 1)
        return child.findViewById<TextView>(R.id.tv_tab_title)
    }

    fun getTab(tabLayout: SlidingTabLayout, position: Int, tabCount:Int):TextView? {
        // Bounds are checked against the caller's tabCount, not the container's real child count.
        if (position >= tabCount || position < 0) {
            Log.e("TabLayoutHelper", "index out of bounds")
            return null
        }
        val field = tabLayout.javaClass.getDeclaredField("mTabsContainer")
        field.isAccessible = true
        val container = field.get(tabLayout) as LinearLayout
        // The title lookup assumes each tab child contains a view with this id; otherwise
        // findViewById returns null.
        val child = container.getChildAt(position)
        return child.findViewById<TextView>(R.id.tv_tab_title)
    }
}
