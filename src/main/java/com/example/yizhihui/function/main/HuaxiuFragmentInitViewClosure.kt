/*
 * Item-click listener for HuaxiuFragment's adapter whose handler does nothing.
 */
package com.example.yizhihui.function.main

class HuaxiuFragmentInitViewClosure: HuaxiuFragment.KotlinRecycleAdapter.IKotlinItemClickListener{
    override fun onItemClickListener(position: Int) {

    }


}
