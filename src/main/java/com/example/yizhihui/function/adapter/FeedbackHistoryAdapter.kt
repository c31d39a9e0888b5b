/*
 * Binds FeedbackHistoryBean entries into item_feedback_history rows, one per list element, showing
 * each entry's content and creation time. A tap on a row's llItem container is passed to the
 * ItemClickCallBack with the adapter position once setItemClickCallBack has run; until then taps
 * do nothing.
 */
package com.example.yizhihui.function.adapter

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.example.yizhihui.R
import com.example.yizhihui.base.BaseRcAdapter
import com.example.yizhihui.base.BaseRcHolder
import com.example.yizhihui.bean.FeedbackHistoryBean
import com.example.yizhihui.listener.ItemClickCallBack

class FeedbackHistoryAdapter(
    val context: Context,
    val list: ArrayList<FeedbackHistoryBean>
) : BaseRcAdapter() {

    internal lateinit var itemClickCallBack: ItemClickCallBack

    fun setItemClickCallBack(itemClickCallBack: ItemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack
    }

    override fun ItemCount(): Int {
        return list.size
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val view = holder!!.itemView
        val llItem = view.findViewById<LinearLayout>(R.id.llItem)
        val tvContent = view.findViewById<TextView>(R.id.tvContent)
        val tvTime = view.findViewById<TextView>(R.id.tvTime)
        val bean = list.get(position)
        tvContent.text = bean.content
        tvTime.text = bean.createtime
        llItem.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The qualified this is needed because a plain this here refers to the anonymous
                // listener object, not the adapter.
                if (this@FeedbackHistoryAdapter::itemClickCallBack.isInitialized) {
                    itemClickCallBack.onClick(v!!, position)
                }
            }
        })
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_feedback_history
    }
}
