/*
 * Supplies a fixed list of fragments to a ViewPager through FragmentPagerAdapter, with optional
 * titles. A position indexes both lists, and getItemId uses each fragment's hashCode, so ids
 * follow the fragment object rather than its position.
 */
package com.example.yizhihui.function.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

//fragment 的容器
class ViewPagerAdapter(var fm: FragmentManager, var list: List<Fragment>, var mTitles: List<String>? =null) : FragmentPagerAdapter(fm)   {
    //获取到Fragment
    override fun getItem(position: Int): Fragment = list[position]
    //以 Fragment 的 hashCode 作为 id
    override fun getItemId(position: Int): Long {
        return list[position].hashCode().toLong()
    }
    //获取到将要创建Fragment的 size
    override fun getCount() = list.size
    //获取指定position的标题
    override fun getPageTitle(position: Int): CharSequence? {
        // Returns null when no titles were given; a titles list shorter than the fragment list
        // throws IndexOutOfBoundsException for the positions it lacks.
        return mTitles?.get(position)
    }
}
