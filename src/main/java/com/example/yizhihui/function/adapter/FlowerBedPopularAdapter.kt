/*
 * Binds popular search terms as numbered rows, each decoded through GlobalValues.unicode2String
 * and prefixed with its one-based rank. The top three rows are given a red colored span. Row taps
 * go to ItemClickCallBack with the position and are ignored until a callback is set.
 */
package com.example.yizhihui.function.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.widget.TextView

import com.example.yizhihui.R
import com.example.yizhihui.base.BaseRcAdapter
import com.example.yizhihui.base.BaseRcHolder
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.listener.ItemClickCallBack
import com.example.yizhihui.utils.SpannerStringUtil

class FlowerBedPopularAdapter(val context: Context, val list: MutableList<String>) : BaseRcAdapter() {


    override fun ItemCount(): Int = list.size

    override fun getItemLayoutId(): Int = R.layout.item_flower_bed_search_popular

    lateinit var itemClickCallBack: ItemClickCallBack
    fun setOnItemClickCallBack(itemClickCallBack: ItemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        holder!!.itemView.let {
            val tv_popular = it.findViewById<TextView>(R.id.btnPopularSearch)
            // The rank is position + 1, so position 0 reads "1." followed by the decoded term, and
            // position 9 reads "10.".
            var str = (position + 1).toString() + "." + GlobalValues.unicode2String(list[position])
            // Only positions 0, 1 and 2 (ranks 1 to 3) go through colorSpan; from position 3 on,
            // the plain string is set.
            if (position < 3) {
                tv_popular.text = SpannerStringUtil.colorSpan(str, 0, 2, 18, ContextCompat.getColor(context, R.color.red_FF402E))
            } else {
                tv_popular.text = str
            }
            tv_popular.setOnClickListener { v ->
                if (::itemClickCallBack.isInitialized) {
                    itemClickCallBack.onClick(v, position)
                }
            }
        }
    }
}
