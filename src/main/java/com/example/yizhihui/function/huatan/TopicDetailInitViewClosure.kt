/*
 * Supplies a topic-detail item click listener whose callback ignores every click.
 */
package com.example.yizhihui.function.huatan

class TopicDetailInitViewClosure internal constructor() : TopicDetail.KotlinRecycleAdapter.IKotlinItemClickListener {
    override fun onItemClickListener(position: Int) {

    }
}
