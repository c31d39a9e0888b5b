/*
 * Binds each ProfileCommentMessageBean in the list to a row of item_profile_reply_message. The row
 * shows an avatar loaded by URL, the name, the decoded comment text, a formatted time and an
 * optional post thumbnail. BaseRcAdapter asks for the layout and item count, then calls ItemAction
 * for each position; ItemAction reads the bean at that position and fills every view. A click on
 * the row goes to the callback given through setItemClickCallBack; until one is set, clicks do
 * nothing.
 */
package com.example.yizhihui.function.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.yizhihui.R
import com.example.yizhihui.base.BaseRcAdapter
import com.example.yizhihui.base.BaseRcHolder
import com.example.yizhihui.bean.ProfileCommentMessageBean
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.listener.ItemClickCallBack
import com.example.yizhihui.utils.ImageLoadHelper

/**
 * The list is held by reference, and ItemCount reads its size on every call rather than caching
 * it.
 */
class ProfileReplyMessageAdapter(val context: Context, val list: ArrayList<ProfileCommentMessageBean>) : BaseRcAdapter(){
    override fun getItemLayoutId(): Int =  R.layout.item_profile_reply_message

    override fun ItemCount(): Int  = list.size

    /**
     * Has no value until setItemClickCallBack runs; the click listener checks isInitialized, so
     * binding before that does not throw.
     */
    private lateinit var itemClickCallBack: ItemClickCallBack

    fun setItemClickCallBack(itemClickCallBack: ItemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        // The holder is forced non-null, so a null holder throws NullPointerException here.
        val itemView = holder!!.itemView
        val bean = list[position]
        val llItem = itemView.findViewById<LinearLayout>(R.id.llItem)
        val ivHead = itemView.findViewById<ImageView>(R.id.ivHead)
        val tvPlantName = itemView.findViewById<TextView>(R.id.tvName)
        val tvContent = itemView.findViewById<TextView>(R.id.tvContent)
        val tvText = itemView.findViewById<TextView>(R.id.tvTime)
        val ivCover = itemView.findViewById<ImageView>(R.id.ivPic)
        // Image URLs append the image id and a size query to URL_GET_PATH; for example,
        // head_image_id 42 gives URL_GET_PATH + "42&width=200&height=200".
        var requestUrl = GlobalValues.URL_GET_PATH + bean.head_image_id + "&width=200&height=200"
        ImageLoadHelper.init().with(context).loadToImage(requestUrl,ivHead)
        tvPlantName.text = bean.name
        // The comment is forced non-null, so a bean with a null comment throws while binding.
        tvContent.text = GlobalValues.unicode2String(bean.comment!!)
        var tips = context.getString(R.string.apply_my_flower_show)
        // The string resource is used as a format pattern, with createtime as its only argument.
        val time = String.format(tips, bean.createtime)
        tvText.text = time
        val postImageId = bean.realPostImage
        // Only the first id in realPostImage is shown, at 300 by 300; a null or empty list hides
        // the thumbnail.
        if (postImageId != null && postImageId.isNotEmpty()) {
            ivCover.visibility = View.VISIBLE
            requestUrl = GlobalValues.URL_GET_PATH + postImageId[0] + "&width=300&height=300"
            ImageLoadHelper.init().with(context).loadToImage(requestUrl, ivCover)
        } else {
            // Clearing the drawable keeps a reused view from holding the previous row's thumbnail
            // while it is hidden.
            ivCover.setImageDrawable(null)
            ivCover.visibility = View.GONE
        }

        llItem.setOnClickListener {
            if (::itemClickCallBack.isInitialized) {
                // Passes the position captured when the row was bound, not one looked up at click
                // time.
                itemClickCallBack.onClick(it,position)
            }
        }

    }
}
