/*
 * Binds a list of strings into search-history rows, each showing the text and a delete icon. Both
 * views send taps to one ItemClickCallBack with the row position, so the receiver tells a delete
 * from a pick by the view it gets. Taps made before setOnItemClickCallBack is called are dropped.
 */
package com.example.yizhihui.function.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.example.yizhihui.R
import com.example.yizhihui.base.BaseRcAdapter
import com.example.yizhihui.base.BaseRcHolder
import com.example.yizhihui.listener.ItemClickCallBack

class FlowerBedHistoryAdapter(val context: Context, val list: MutableList<String>) : BaseRcAdapter() {
    override fun ItemCount(): Int = list.size

    override fun getItemLayoutId(): Int = R.layout.item_flower_bed_search_history

    /**
     * Set through setOnItemClickCallBack; it is lateinit, so each listener checks isInitialized
     * first rather than risk an uninitialized-property exception.
     */
    lateinit var itemClickCallBack: ItemClickCallBack
    fun setOnItemClickCallBack(itemClickCallBack: ItemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        holder!!.itemView.let {
            val tv_history = it.findViewById<TextView>(R.id.tvHistory)
            val bt_delete = it.findViewById<ImageView>(R.id.btnDelete)
            tv_history.text = list[position]
            bt_delete.setOnClickListener { v ->
                if (::itemClickCallBack.isInitialized) {
                    itemClickCallBack.onClick(v, position)
                }
            }
            tv_history.setOnClickListener { v ->
                if (::itemClickCallBack.isInitialized) {
                    itemClickCallBack.onClick(v, position)
                }
            }
        }
    }
}
