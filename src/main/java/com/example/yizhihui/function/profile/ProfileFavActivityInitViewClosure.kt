/*
 * Item click listener for ProfileFavActivity's adapter; its handler ignores the position.
 */
package com.example.yizhihui.function.profile

class ProfileFavActivityInitViewClosure internal constructor() : ProfileFavActivity.KotlinRecycleAdapter.IKotlinItemClickListener {
    override fun onItemClickListener(position: Int) {
    }
}
