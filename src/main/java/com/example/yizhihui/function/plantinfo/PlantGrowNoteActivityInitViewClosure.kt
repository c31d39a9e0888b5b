/*
 * Implements the adapter's item-click listener with an empty handler, ignoring clicks.
 */
package com.example.yizhihui.function.plantinfo

class PlantGrowNoteActivityInitViewClosure : PlantGrowNoteActivity.KotlinRecycleAdapter.IKotlinItemClickListener {
    override fun onItemClickListener(position: Int) {

        }
}
