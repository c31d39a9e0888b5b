/*
 * Binds topic cards. Each row shows a FlowerbedTopicBean's image, its title wrapped in # marks and
 * its content, and a tap on the card is passed to itemClickCallBack with the row position.
 */
package com.example.yizhihui.function.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.yizhihui.R
import com.example.yizhihui.base.BaseRcAdapter
import com.example.yizhihui.base.BaseRcHolder
import com.example.yizhihui.bean.FlowerbedTopicBean
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.listener.ItemClickCallBack
import com.example.yizhihui.utils.ImageLoadHelper

class FlowerbedTopicAdapter(val context: Context, val list: List<FlowerbedTopicBean>) : BaseRcAdapter() {
    internal lateinit var itemClickCallBack: ItemClickCallBack

    /**
     * Until this is called, taps on cards do nothing.
     */
    fun setItemClickCallBack(itemClickCallBack: ItemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack
    }

    override fun ItemCount(): Int {
        return list.size
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_flowerbed_topic
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val itemView = holder!!.itemView

        val data: FlowerbedTopicBean = list[position]

        val ivPicture = itemView.findViewById<ImageView>(R.id.ivPicture)

        val tvTopic = itemView.findViewById<TextView>(R.id.tvTopic)

        val tvTopicContent = itemView.findViewById<TextView>(R.id.tvTopicContent)

        val llItem = itemView.findViewById<LinearLayout>(R.id.llItem)

        // The image value is appended to the base path with a fixed 200 by 200 size request.
        val url = GlobalValues.URL_GET_PATH + data.image + "&width=200&height=200"

        ImageLoadHelper.init().with(context).loadToImage(url, ivPicture)

        // A title of Spring is shown as #Spring#.
        tvTopic.text = "#" + data.title + "#"

        tvTopicContent.text = data.content

        llItem.setOnClickListener {
            // Clicks before setItemClickCallBack are ignored instead of reading the uninitialized
            // lateinit field.
            if (this::itemClickCallBack.isInitialized) {
                itemClickCallBack.onClick(it, position)
            }
        }
    }
}
