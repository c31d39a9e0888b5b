/*
 * Fills item_points_gift_list rows from a list of PointsGiftListBean for a BaseRcAdapter, which
 * takes the layout id and ItemCount and calls ItemAction for each row. Each row shows an image
 * loaded by Glide by imageId, plus the name, the description and the point text. The original
 * points and the line_original_points view appear only when they differ from the current points. A
 * button's label, background and click handling depend on status, and clicks go to
 * itemClickCallBack, which the owner sets through setOnclickCallBack.
 */
package com.example.yizhihui.function.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.example.yizhihui.R
import com.example.yizhihui.base.BaseRcAdapter
import com.example.yizhihui.base.BaseRcHolder
import com.example.yizhihui.bean.PointsGiftListBean
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.listener.ItemClickCallBack

class PointsGiftListAdapter(val context: Context, val list: List<PointsGiftListBean>) : BaseRcAdapter() {
    /**
     * This callback is optional. The click listener checks isInitialized, so rows still bind, and
     * taps do nothing, when it was never set.
     */
    lateinit var itemClickCallBack: ItemClickCallBack
    fun setOnclickCallBack(itemClickCallBack: ItemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_points_gift_list
    }

    override fun ItemCount(): Int {
        return list.size
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val item = holder!!.itemView
        var newPosition = position % list.size

        val data = list.get(newPosition)
        val linear = item.findViewById<LinearLayout>(R.id.item_points_gift_list)
        var iv_file = item.findViewById<ImageView>(R.id.iv_image)
        var tv_name = item.findViewById<TextView>(R.id.tv_name)
        var tv_description = item.findViewById<TextView>(R.id.tv_description)
        var tv_points = item.findViewById<TextView>(R.id.tv_points)
        var tv_original_points = item.findViewById<TextView>(R.id.tv_original_points)
        var tv_original_line = item.findViewById<LinearLayout>(R.id.line_original_points)
        var tv_get_gift_by_points = item.findViewById<TextView>(R.id.tv_get_gift_by_points)

        var url = GlobalValues.URL_GET_PATH+data.imageId+"&width=100&height=100"
        Glide.with(context).load(url).into(iv_file)
        tv_name.setText(data.name)
        tv_description.setText(data.description)
        tv_points.setText(data.point)

        // When point and point_ori are equal, both the original points text and its line are
        // hidden with INVISIBLE, which keeps their space in the layout.
        if (data.point.equals(data.point_ori)){
            tv_original_points.visibility = View.INVISIBLE
            tv_original_line.visibility = View.INVISIBLE
        }else{
            tv_original_points.setText(data.point_ori+"积分")
            tv_original_points.visibility = View.VISIBLE
            tv_original_line.visibility = View.VISIBLE
        }
        // Only a status of exactly "1" makes the button clickable. Any other value gets the gray
        // background and has its listener cleared, so a recycled row keeps no earlier handler.
        if (data.status.equals("1")){
            tv_get_gift_by_points.setText("兑换")
            tv_get_gift_by_points.setBackground(context.resources.getDrawable(R.drawable.btnview_shape_gift_list))
            tv_get_gift_by_points.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View) {
                    if (this@PointsGiftListAdapter::itemClickCallBack.isInitialized){
                        itemClickCallBack.onClick(view,newPosition)
                    }
                }
            })
        }else{
            tv_get_gift_by_points.setText("抢光了")
            tv_get_gift_by_points.setOnClickListener(null)
            tv_get_gift_by_points.setBackground(context.resources.getDrawable(R.drawable.btnview_shape_gift_list_gray))
        }
    }
}
