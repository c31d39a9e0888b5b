/*
 * Long-pressing a notice opens a confirmation dialog. On confirm, the row is deleted through the
 * activity, using the current type and the first field of the stored string.
 */
package com.example.yizhihui.function.profile

import android.support.v7.widget.RecyclerView
import android.util.Log

import com.autopicture.gui.CPDialog

class MaintainNoticeItemLongClickListener(private val activity: MaintainNoticeActivity) : MaintainNoticeActivity.KotlinRecycleAdapter.IKotlinItemLongClickListener {

    override fun onItemLongClickListener(holder: RecyclerView.ViewHolder, position: Int): Boolean {
        Log.i("MaintainNotice2", "I am long pressed.position = $position")


        val str = MaintainNoticeActivity.list!![position]
        var stringlist = str.split("\u0001") as MutableList<String>

        val dialog = CPDialog(activity.context)
        dialog.setMessage("确定删除该条消息吗?")
        dialog.setCancelable(false)
        // The positive button is labelled cancel and does nothing, while the negative button,
        // labelled confirm, runs the deletion.
        dialog.setPositiveButton("取消", null)
        dialog.setNegativeButton("确认") { view -> activity.deleteANotice(MaintainNoticeActivity.mCurType.toString(), stringlist[0], position) }.show()


        // Returns false right after showing the dialog, before the user has chosen.
        return false
    }
}
