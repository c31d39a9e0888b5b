/*
 * Binds each user who liked a post to an item view showing a 200×200 avatar and the name. Tapping
 * the row passes the row view and its position to the ItemClickCallBack set through
 * setItemClickCallback, or does nothing if none was set.
 */
package com.example.yizhihui.function.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.example.yizhihui.R
import com.example.yizhihui.base.BaseRcAdapter
import com.example.yizhihui.base.BaseRcHolder
import com.example.yizhihui.bean.FlowerbedPostLikeBean
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.listener.ItemClickCallBack
import com.example.yizhihui.utils.ImageLoadHelper

class FlowerbedPostDetailLikeAdapter(val context: Context, val list: MutableList<FlowerbedPostLikeBean>) : BaseRcAdapter() {

    private lateinit var itemClickCallBack: ItemClickCallBack

    fun setItemClickCallback(itemClickCallBack: ItemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack
    }

    override fun ItemCount() = list.size

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val bean = list[position]
        val itemView = holder!!.itemView

        val llItem: LinearLayout = itemView.findViewById(R.id.llItem)
        val ivHead: ImageView = itemView.findViewById(R.id.ivHead)
        val tvName: TextView = itemView.findViewById(R.id.tvName)

        // This size is larger than the 50×50 avatars in the comment and header adapters, and is
        // appended after the icon as query parameters.
        val imageUrl = GlobalValues.URL_GET_PATH + bean.icon + "&width=200&height=200"
        ImageLoadHelper.init()
                .with(context)
                .loadToImage(imageUrl, ivHead)

        tvName.text = bean.name

        // Only the whole row is clickable, so the callback always receives llItem as the view.
        llItem.setOnClickListener {
            if (this::itemClickCallBack.isInitialized)
                itemClickCallBack.onClick(it, position)
        }
    }

    override fun getItemLayoutId() = R.layout.item_flowerbed_post_detail_like
}
