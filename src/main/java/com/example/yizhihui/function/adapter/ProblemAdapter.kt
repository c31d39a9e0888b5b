/*
 * Shows the title of each QuestionBean from the list in an item_problem row. Taps on the row's
 * llItem container go to itemClickCallBack with the row's position, and are ignored when no
 * callback was set through setItemClickCallBack.
 */
package com.example.yizhihui.function.adapter

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.example.yizhihui.R
import com.example.yizhihui.base.BaseRcAdapter
import com.example.yizhihui.base.BaseRcHolder
import com.example.yizhihui.bean.QuestionBean
import com.example.yizhihui.listener.ItemClickCallBack

class ProblemAdapter(val context: Context, val list: ArrayList<QuestionBean>):BaseRcAdapter() {

    internal lateinit var itemClickCallBack: ItemClickCallBack
    fun setItemClickCallBack(itemClickCallBack: ItemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack
    }


    override fun getItemLayoutId(): Int {
        return R.layout.item_problem
    }

    override fun ItemCount(): Int {
        return list.size
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val view = holder!!.itemView
        val tv_title = view.findViewById<TextView>(R.id.tv_title)
        val llItem = view.findViewById<LinearLayout>(R.id.llItem)
        val data = list.get(position)
        tv_title.text = data.title
        // A new listener is set on each bind and replaces the one from any earlier binding of this
        // recycled view, so the position it captures is the current one.
        llItem.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (this@ProblemAdapter::itemClickCallBack.isInitialized) {
                    itemClickCallBack.onClick(v, position)
                }
            }
        })
    }

}
