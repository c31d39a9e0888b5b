/*
 * Click handler for one favourites row. It reports the position, splits the row's stored string,
 * and asks for confirmation before the activity deletes the favourite.
 */
package com.example.yizhihui.function.profile

import android.view.View
import com.autopicture.gui.CPDialog

internal class ProfileFavActivityKotlinRecycleAdapterOnBindViewHolderClosure4(adapter: ProfileFavActivity.KotlinRecycleAdapter, position: Int) :
    View.OnClickListener {
    private val position: Int
    private val adapter: ProfileFavActivity.KotlinRecycleAdapter
    override fun onClick(v: View?) {
        adapter.itemClickListener!!.onItemClickListener(position)
        adapter.s = adapter.list!![position].split("\u0001") as MutableList<String>
        val cpDialog = CPDialog(
            adapter.context
        )
        cpDialog.setMessage("确定删除收藏?")
        cpDialog.setCancelable(false)
        cpDialog.setPositiveButton("取消", null)
        cpDialog.setNegativeButton(
            "确认",
            View.OnClickListener {
                // Delete an item of Fav list
                (adapter.context as ProfileFavActivity).delAItemOfFavList(adapter.s[0], position)
            }
        )
            .show()
    }

    init {
        this.adapter = adapter
        this.position = position
    }
}
