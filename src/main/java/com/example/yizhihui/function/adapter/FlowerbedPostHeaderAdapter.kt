/*
 * Shows a row of avatars built from icon strings, loading each at 50×50. Every avatar after the
 * first is pulled back over its neighbour by a negative start margin. The adapter has no click
 * handling.
 */
package com.example.yizhihui.function.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.example.yizhihui.R
import com.example.yizhihui.base.BaseRcAdapter
import com.example.yizhihui.base.BaseRcHolder
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.utils.DensityUtils
import com.example.yizhihui.utils.ImageLoadHelper

class FlowerbedPostHeaderAdapter(val context: Context, val list: MutableList<String>) : BaseRcAdapter() {

    override fun ItemCount() = list.size

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val itemView = holder!!.itemView

        val flItem: FrameLayout = itemView.findViewById(R.id.flItem)
        val ivHead: ImageView = itemView.findViewById(R.id.ivHead)

        // The first avatar keeps its layout margin. Later ones get a margin of minus the value
        // DensityUtils.dpToPx returns for 12, so they overlap by that amount.
        if (position != 0) {
            val layoutParams = flItem.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.marginStart = -DensityUtils.dpToPx(context, 12)
            itemView.layoutParams = layoutParams
        }

        val url = GlobalValues.URL_GET_PATH + list[position] + "&width=50&height=50"
        ImageLoadHelper.init()
                .with(context)
                .loadToImage(url, ivHead)
    }

    override fun getItemLayoutId() = R.layout.item_flowerbed_post_header
}
