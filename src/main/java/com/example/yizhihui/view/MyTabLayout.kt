/*
 * Extends TabLayout so a title list can replace its tabs: setDataList removes all existing tabs,
 * then adds one tab per title in list order.
 */
package com.example.yizhihui.view

import android.content.Context
import android.support.design.widget.TabLayout
import android.util.AttributeSet

//标题栏：按给定的标题生成标签
class MyTabLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : TabLayout(context, attrs, defStyle) {

    fun setDataList(dataList: ArrayList<String>) {
        removeAllTabs()
        for (title in dataList) {
            addTab(newTab().setText(title))
        }
    }
}
