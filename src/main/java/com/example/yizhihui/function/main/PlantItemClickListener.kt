/*
 * An item click callback for the plant list adapter; it ignores the clicked position.
 */
package com.example.yizhihui.function.main

class PlantItemClickListener : HomeFragment.KotlinRecycleAdapter.IKotlinItemClickListener {
    override fun onItemClickListener(position: Int) {
    }
}
