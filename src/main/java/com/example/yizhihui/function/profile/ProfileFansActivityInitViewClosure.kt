/*
 * Item click listener for ProfileFansActivity's adapter; its handler ignores the position.
 */
package com.example.yizhihui.function.profile

class ProfileFansActivityInitViewClosure internal constructor() : ProfileFansActivity.KotlinRecycleAdapter.IKotlinItemClickListener {
    override fun onItemClickListener(position: Int) {
    }
}
