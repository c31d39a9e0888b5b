package com.example.yizhihui.function.main

import android.view.View
import com.autopicture.gui.CPDialog

/**
 * 删除帖子按钮点击事件
 */
internal class RecommendFragmentKotlinRecycleAdapterOnBindViewHolderClosure11(private val adapter: RecommendFragment.KotlinRecycleAdapter,private val position: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        adapter.itemClickListener!!.onItemClickListener(position)
        adapter.s = adapter.list!![position].split("\u0001") as MutableList<String>
        val cpDialog = CPDialog(adapter.context)
        cpDialog.setMessage("确定删除该条帖子吗?")
        cpDialog.setCancelable(false)
        // The 取消 button only closes the dialog; deletion runs from the 确认 button.
        cpDialog.setPositiveButton("取消", null)
        cpDialog.setNegativeButton("确认", object : View.OnClickListener {
            override fun onClick(view: View?) {
                RecommendFragment().delAItemOfPlantList(adapter.s[9],position)
            }
        }).show()
    }
}
