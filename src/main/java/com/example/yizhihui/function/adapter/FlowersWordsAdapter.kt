/*
 * Shows plant sayings as a seemingly endless run of pill-shaped cards. ItemCount reports
 * Int.MAX_VALUE, and ItemAction wraps the position back into the list with a modulo. Each card
 * gets random side margins and a left-to-right gradient chosen by position, and taps report the
 * wrapped list index.
 */
package com.example.yizhihui.function.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.yizhihui.R
import com.example.yizhihui.base.BaseRcAdapter
import com.example.yizhihui.base.BaseRcHolder
import com.example.yizhihui.bean.FlowerWordBean
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.listener.ItemClickCallBack
import com.example.yizhihui.utils.ColorUtil
import com.example.yizhihui.utils.DensityUtils
import com.example.yizhihui.utils.ImageLoadHelper

class FlowersWordsAdapter(val context: Context, val list: List<FlowerWordBean>) : BaseRcAdapter() {

    // A non-empty list reports an effectively endless count so the items repeat
    override fun ItemCount(): Int {
        return if (list.size>0) Int.MAX_VALUE else  0
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_flower_words
    }

    lateinit var itemClickCallBack: ItemClickCallBack

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val itemView = holder!!.itemView

        // Wraps the endless position into the list, e.g. with 3 items position 7 maps to index 1.
        val index = position % list.size

        val data: FlowerWordBean = list[index]

        val params = itemView.getLayoutParams()

        val params2 = params as ViewGroup.MarginLayoutParams

        // Margins are re-rolled on every bind, so a card can shift each time it is rebound.
        params2.setMargins(getRandomPx(), 0, getRandomPx(),0)

        var colors = IntArray(2)

        // Colors are keyed by the raw position, not index, so the same saying can get different
        // gradients as the list repeats.
        colors[0] = Color.parseColor(ColorUtil.getStartColor(position))

        colors[1] = Color.parseColor(ColorUtil.getEndColor(position))

        val drawable = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors)

        // A 200px radius rounds both ends into a pill for any card up to 400px high.
        drawable.cornerRadius = 200f

        val llItem = itemView.findViewById<LinearLayout>(R.id.llItem)

        llItem.background = drawable

        llItem.layoutParams = params2

        val ivPicture = itemView.findViewById<ImageView>(R.id.ivPicture)

        val tvName = itemView.findViewById<TextView>(R.id.tvName)

        val tvContent = itemView.findViewById<TextView>(R.id.tvContent)

        val url = GlobalValues.URL_GET_PATH + data.plant_image_id + "&width=50&height=50"

        ImageLoadHelper.init().with(context).loadToImage(url,ivPicture)

        tvName.text = data.plant_name

        // talk must be non-null, or the !! throws a NullPointerException.
        tvContent.text = GlobalValues.htmlToString3(data.talk!!)

        llItem.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (this@FlowersWordsAdapter::itemClickCallBack.isInitialized){
                    // Reports the wrapped index, so the callback can use it directly on list.
                    itemClickCallBack.onClick(view, index)
                }
            }
        })
    }

    fun getRandomPx(): Int {
        // Picks a whole number of dp from 50 to 100 inclusive and converts it to pixels.
        val number = (50..100).random()
        return DensityUtils.dpToPx(context, number)
    }

    fun setOnclickCallBack(itemClickCallBack: ItemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack
    }
}
