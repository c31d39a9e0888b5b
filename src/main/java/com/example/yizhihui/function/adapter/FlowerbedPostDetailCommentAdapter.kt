/*
 * Binds each comment on a post's detail page to an item view showing the commenter's avatar, name,
 * time and decoded text, plus an optional reply preview with a count of all replies. The delete
 * button appears only when the comment's user_id matches GlobalValues.userLoginId. Five views in
 * the row report taps through one shared ItemClickCallBack, passing the tapped view and the row
 * position, so the receiver tells the actions apart by the view. Taps do nothing until
 * setItemClickCallBack has been called.
 */
package com.example.yizhihui.function.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.example.yizhihui.R
import com.example.yizhihui.base.BaseRcAdapter
import com.example.yizhihui.base.BaseRcHolder
import com.example.yizhihui.bean.FlowerbedPostCommentBean
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.listener.ItemClickCallBack
import com.example.yizhihui.utils.ImageLoadHelper

class FlowerbedPostDetailCommentAdapter(val context: Context, val list: MutableList<FlowerbedPostCommentBean>) : BaseRcAdapter() {

    /**
     * Left unset until setItemClickCallBack is called; every listener checks isInitialized first,
     * so binding works without a callback.
     */
    private lateinit var itemClickCallBack: ItemClickCallBack

    public fun setItemClickCallBack(itemClickCallBack: ItemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack
    }

    override fun ItemCount() = list.size

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val view = holder!!.itemView
        val bean = list[position]

        val llItem: LinearLayout = view.findViewById(R.id.llItem)
        val ivUserHead: ImageView = view.findViewById(R.id.ivUserHead)
        val tvUserName: TextView = view.findViewById(R.id.tvUserName)
        val tvTime: TextView = view.findViewById(R.id.tvTime)
        val btnDelete: TextView = view.findViewById(R.id.btnDelete)
        val tvCommentContent: TextView = view.findViewById(R.id.tvCommentContent)
        val llSecondComment: LinearLayout = view.findViewById(R.id.llSecondComment)
        val tvSecondComment: TextView = view.findViewById(R.id.tvSecondComment)
        val btnAllApplies: TextView = view.findViewById(R.id.btnAllApplies)
        val btnComment: ImageView = view.findViewById(R.id.btnComment)

        //删除评论
        if (TextUtils.equals(bean.user_id, GlobalValues.userLoginId))
            // Both branches set visibility, so a view bound earlier for another entry does not
            // keep the wrong delete-button state.
            btnDelete.visibility = View.VISIBLE
        else
            btnDelete.visibility = View.GONE

        // The size is requested by appending width and height parameters after the icon; with icon
        // "a1", the URL ends in "a1&width=50&height=50".
        val imageUrl = GlobalValues.URL_GET_PATH + bean.icon + "&width=50&height=50"
        ImageLoadHelper.init()
                .with(context)
                .loadToImage(imageUrl, ivUserHead)

        tvUserName.text = bean.name
        tvTime.text = bean.createtime

        // A null or empty reply_comment hides the reply preview.
        if (!TextUtils.isEmpty(bean.reply_comment)) {
            llSecondComment.visibility = View.VISIBLE
            // HTML is converted first, then unicode escapes, the same order used for the main
            // content below.
            val comment = bean.reply_comment!!.let { GlobalValues.unicode2String(GlobalValues.htmlToString3(it)) }
            tvSecondComment.text = bean.reply_user_name + ":" + comment
            val string = context.getString(R.string.all_applies)
            // reply_count fills the placeholder in the all_applies resource; String.format uses
            // the default locale.
            val format = String.format(string, bean.reply_count)
            btnAllApplies.text = format
        } else {
            llSecondComment.visibility = View.GONE
        }

        // content is asserted non-null, so a comment without content throws here instead of
        // showing an empty row.
        tvCommentContent.text = bean.content!!.let { GlobalValues.unicode2String(GlobalValues.htmlToString3(it)) }

        llItem.setOnClickListener {
            if (this::itemClickCallBack.isInitialized) {
                itemClickCallBack.onClick(it, position)
            }
        }

        btnDelete.setOnClickListener {
            if (this::itemClickCallBack.isInitialized) {
                itemClickCallBack.onClick(it, position)
            }
        }

        btnComment.setOnClickListener {
            if (this::itemClickCallBack.isInitialized) {
                itemClickCallBack.onClick(it, position)
            }
        }

        btnAllApplies.setOnClickListener {
            if (this::itemClickCallBack.isInitialized) {
                itemClickCallBack.onClick(it, position)
            }
        }

        ivUserHead.setOnClickListener {
            if (this::itemClickCallBack.isInitialized) {
                itemClickCallBack.onClick(it, position)
            }
        }
    }

    override fun getItemLayoutId() = R.layout.item_flowerbed_post_detail_comment
}
