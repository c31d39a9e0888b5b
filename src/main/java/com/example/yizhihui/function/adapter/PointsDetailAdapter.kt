/*
 * Binds each PointsDetailBean in the supplied list to an item_points_detail row of a
 * BaseRcAdapter. The base class takes the layout id from getItemLayoutId and the row count from
 * ItemCount, then calls ItemAction for each row. Each row gets a thumbnail, loaded by Glide from
 * GlobalValues.URL_GET_PATH plus the bean's id with fixed 100x100 size parameters, and shows the
 * bean's name and marks as text.
 */
package com.example.yizhihui.function.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.example.yizhihui.R
import com.example.yizhihui.base.BaseRcAdapter
import com.example.yizhihui.base.BaseRcHolder
import com.example.yizhihui.bean.PointsDetailBean
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.listener.ItemClickCallBack

class PointsDetailAdapter(val context: Context, val list: List<PointsDetailBean>) : BaseRcAdapter() {
    lateinit var itemClickCallBack: ItemClickCallBack
    fun setOnclickCallBack(itemClickCallBack: ItemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_points_detail
    }

    override fun ItemCount(): Int {
        return list.size
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val item = holder!!.itemView
        // ItemCount returns list.size, so position is already below the size and the modulo leaves
        // it unchanged; for example, 3 % 5 is 3.
        var newPosition = position % list.size

        val data = list.get(newPosition)
        val linear = item.findViewById<LinearLayout>(R.id.item_points_gift_list)
        var iv_image_type = item.findViewById<ImageView>(R.id.iv_image_type)
        var tv_oper_date = item.findViewById<TextView>(R.id.tv_oper_date)
        var tv_marks = item.findViewById<TextView>(R.id.tv_marks)

        var url = GlobalValues.URL_GET_PATH+data.id+"&width=100&height=100"
        Glide.with(context).load(url).into(iv_image_type)
        tv_oper_date.setText(data.name)
        tv_marks.setText(data.marks)
    }
}
