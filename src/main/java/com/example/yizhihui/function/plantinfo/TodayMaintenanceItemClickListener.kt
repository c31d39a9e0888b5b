/*
 * Receives item clicks by position from TodayMaintenanceActivity's adapter and takes no action on
 * them.
 */
package com.example.yizhihui.function.plantinfo

class TodayMaintenanceItemClickListener : TodayMaintenanceActivity.KotlinRecycleAdapter.IKotlinItemClickListener {
    override fun onItemClickListener(position: Int) {

    }
}
