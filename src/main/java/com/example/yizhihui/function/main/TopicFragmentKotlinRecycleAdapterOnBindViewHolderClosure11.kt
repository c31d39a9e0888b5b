package com.example.yizhihui.function.main

import android.view.View
import com.autopicture.gui.CPDialog

internal class TopicFragmentKotlinRecycleAdapterOnBindViewHolderClosure11(private val adapter: TopicFragment.KotlinRecycleAdapter,private val position: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        adapter.itemClickListener!!.onItemClickListener(position)
        // The split fields are stored in the adapter's s, and field 9 later goes to
        // delAItemOfPlantList.
        adapter.s = adapter.list!![position].split("\u0001") as MutableList<String>
        val cpDialog = CPDialog(adapter.context)
        cpDialog.setMessage("确定删除该条帖子吗?")
        cpDialog.setCancelable(false)
        cpDialog.setPositiveButton("取消", null)
        // Deletion runs only from this 确认 button, never from 取消.
        cpDialog.setNegativeButton("确认", object : View.OnClickListener {
            override fun onClick(view: View?) {
                TopicFragment().delAItemOfPlantList(adapter.s[9],position)
            }
        }).show()
    }
}
