/*
 * Binds lottery prize cells and highlights one of them. Each cell gets a width from its position,
 * an image chosen by its type, and either the winning or the unchecked background. setPosition
 * moves the highlight by storing the index and rebinding every row.
 */
package com.example.yizhihui.function.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.yizhihui.R
import com.example.yizhihui.base.BaseRcAdapter
import com.example.yizhihui.base.BaseRcHolder
import com.example.yizhihui.bean.DrawPrizeBean
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.utils.DensityUtils
import com.example.yizhihui.utils.ImageLoadHelper

class PointDrawAdapter(
    val context: Context,
    val list: ArrayList<DrawPrizeBean.PriceListBean>
) : BaseRcAdapter() {
    /**
     * Starts at 0, so the first cell is highlighted before setPosition is ever called.
     */
    private var currentPosition: Int = 0

    fun setPosition(pos: Int) {
        currentPosition = pos
        // A full rebind is needed so the previously highlighted cell is reset, not just the new
        // one drawn.
        notifyDataSetChanged()
    }

    override fun ItemCount(): Int {
        return list.size
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val bean = list[position]
        val itemView = holder!!.itemView
        val tvItemTitle = itemView.findViewById<TextView>(R.id.tvTitle)
        val llPointDrawItem = itemView.findViewById<LinearLayout>(R.id.llPointDrawItem)
        val ivItem = itemView.findViewById<ImageView>(R.id.ivPic)
        tvItemTitle.text = bean.name
        val lp = llPointDrawItem.layoutParams as ViewGroup.LayoutParams
        // Positions 0, 4, 8 and so on are 80dp wide and the rest 70dp; for example position 5
        // gives 5 % 4 = 1, so 70dp.
        if (position % 4 == 0)
            lp.width = DensityUtils.dpToPx(context, 80)
        else
            lp.width = DensityUtils.dpToPx(context, 70)
        llPointDrawItem.layoutParams = lp
        // img is a drawable id for type "1" or a URL string for type "2". For type "1", point must
        // parse as an Int or this throws: a point above 0 gives the coin icon, and 0 or below
        // gives the thanks icon.
        val img: Any? = when (bean.type) {
            "1" ->
                if (bean.point?.toInt()!! > 0)
                    R.drawable.icon_me_goldcoin_nosignin
                else R.drawable.icon_me_thanks
            "2" -> "${GlobalValues.URL_GET_PATH}${bean.image_id}&width=100&height=100"
            else -> null
        }
        // For any other type nothing is loaded, so the ImageView keeps whatever it showed before.
        if (img != null) {
            ImageLoadHelper.init().with(context).loadToImage(img, ivItem)
        }
        if (currentPosition == position)
            llPointDrawItem.setBackgroundResource(R.drawable.icon_me_gift_win)
        else
            llPointDrawItem.setBackgroundResource(R.drawable.icon_me_gift_unchecked)
    }


    override fun getItemLayoutId(): Int {
        return R.layout.item_points_draw
    }

}
