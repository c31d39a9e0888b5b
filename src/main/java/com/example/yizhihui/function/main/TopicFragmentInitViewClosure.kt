/*
 * Item click listener for the topic list adapter; it ignores the clicked position.
 */
package com.example.yizhihui.function.main

class TopicFragmentInitViewClosure internal constructor() : TopicFragment.KotlinRecycleAdapter.IKotlinItemClickListener {
    override fun onItemClickListener(position: Int) {

    }
}
