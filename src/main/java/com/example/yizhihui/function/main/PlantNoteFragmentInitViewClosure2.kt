/*
 * Handles long presses on the plant note list: a long press on the add-note entry is ignored, and
 * any other long press asks whether to delete that note through the fragment.
 */
package com.example.yizhihui.function.main

import android.support.v7.widget.RecyclerView
import android.view.View

import com.autopicture.gui.CPDialog

class PlantNoteFragmentInitViewClosure2 internal constructor(fragment: PlantNoteFragment) :
    PlantNoteFragment.KotlinRecycleAdapter.IKotlinItemLongClickListener {

    private val fragment = fragment


    override fun onItemLongClickListener(holder: RecyclerView.ViewHolder, position: Int): Boolean {

        var mmm = fragment.list!!.get(position).split("\u0001")
        if (mmm[2] == fragment.newAddPlantNote) {
            // 新增笔记不需要长按删除
            return true
        } else {
            val builder = CPDialog(fragment.context)
            builder.setMessage("确定删除笔记？")
            builder.setCancelable(false)
            // The positive button is labeled cancel and does nothing; the negative button confirms
            // and deletes.
            builder.setPositiveButton("取消", null)
            builder.setNegativeButton(
                "确认",
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        fragment.deletePlantNoteBook(mmm[0], position)
                    }
                }
            ).show()
        }


        return false
    }
}
