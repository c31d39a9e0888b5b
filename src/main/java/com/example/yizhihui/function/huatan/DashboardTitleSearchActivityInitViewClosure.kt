/*
 * An item click listener for the search result adapter that ignores the clicked position.
 */
package com.example.yizhihui.function.huatan

class DashboardTitleSearchActivityInitViewClosure internal constructor() :
    DashboardTitleSearchActivity.KotlinRecycleAdapter.IKotlinItemClickListener {
    override fun onItemClickListener(position: Int) {
    }
}
