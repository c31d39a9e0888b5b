/*
 * Click handler for one adapter row: it notifies the adapter's item listener, splits that row's
 * string into fields, then shows a confirmation dialog whose confirm button deletes using field 9.
 */
package com.example.yizhihui.function.main

import android.view.View
import com.autopicture.gui.CPDialog

internal class HuaxiuFragmentKotlinRecycleAdapterOnBindViewHolderClosure11(
    private val adapter: HuaxiuFragment.KotlinRecycleAdapter,
    private val position: Int
) : View.OnClickListener{
    override fun onClick(v: View) {
        adapter.itemClickListener!!.onItemClickListener(position)
        val list = adapter.list!!
        // The fields are kept on the adapter so the later confirm callback can read them; the row
        // needs at least ten fields.
        adapter.s = list[position].split("\u0001") as MutableList<String>
        val dialog = CPDialog(adapter.context)
        dialog.setMessage("确定删除该条帖子吗?")
        dialog.setCancelable(false)
        dialog.setPositiveButton("取消",null)
        dialog.setNegativeButton("确认", object : View.OnClickListener {
            override fun onClick(v: View) {
                // adapter.s is read when confirm is pressed, not when the row was clicked.
                HuaxiuFragment().delAItemOfPlantList(adapter.s[9], position)
            }
        }).show()
    }
}
