/*
 * Item click listener for the recommend list adapter; it ignores the clicked position.
 */
package com.example.yizhihui.function.main

/**
 *  帖子点击事件
 */
class RecommendFragmentInitViewClosure internal constructor() : RecommendFragment.KotlinRecycleAdapter.IKotlinItemClickListener {
    override fun onItemClickListener(position: Int) {

    }
}
