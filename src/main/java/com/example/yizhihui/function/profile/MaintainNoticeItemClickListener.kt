/*
 * Implements the notice list's item-click interface with an empty handler, so taps do nothing.
 */
package com.example.yizhihui.function.profile

/**
 * Description: 点击事件
 */
class MaintainNoticeItemClickListener : MaintainNoticeActivity.KotlinRecycleAdapter.IKotlinItemClickListener {

    override fun onItemClickListener(position: Int) {

    }
}
