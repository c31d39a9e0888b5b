/*
 * Binds FlowerbedPostCommentBean items to second-level reply rows built from item_second_comment.
 * For each position, ItemAction shows the delete button only when the bean's user_id matches
 * GlobalValues.userLoginId. It shows the "@name" reply target only when reply_user_name2 is
 * non-empty, then loads the avatar and fills in the name, time and decoded content. The reply
 * icon, the delete button and the avatar all forward to the same ItemClickCallBack with the bound
 * position, so the receiver must tell them apart by the clicked view.
 */
package com.example.yizhihui.function.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.yizhihui.R
import com.example.yizhihui.base.BaseRcAdapter
import com.example.yizhihui.base.BaseRcHolder
import com.example.yizhihui.bean.FlowerbedPostCommentBean
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.listener.ItemClickCallBack
import com.example.yizhihui.utils.ImageLoadHelper

/**
 * 植物卡片 二楼回复
 */
class SecondApplyAdapter(val context: Context, val list: List<FlowerbedPostCommentBean>) : BaseRcAdapter(){
    override fun getItemLayoutId(): Int =
            R.layout.item_second_comment
    override fun ItemCount(): Int {
        return list.size
    }

    /**
     * Stays unset until setItemClickCallBack is called; each of the three listeners checks
     * isInitialized first, so clicks before then are ignored.
     */
    private lateinit var itemClickCallBack: ItemClickCallBack

    fun setItemClickCallBack(itemClickCallBack: ItemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        // The holder is forced non-null; a null holder throws here.
        val itemView = holder!!.itemView
        val bean = list[position]

        val ivHead = itemView.findViewById<ImageView>(R.id.ivUserHead)
        val tvName = itemView.findViewById<TextView>(R.id.tvUserName)
        val tvNick = itemView.findViewById<TextView>(R.id.tvApply)
        val tvApplyName = itemView.findViewById<TextView>(R.id.tvApplyName)
        val tvTime = itemView.findViewById<TextView>(R.id.tvTime)
        val tvContent = itemView.findViewById<TextView>(R.id.tvContent)
        val btnDeleteSecond = itemView.findViewById<TextView>(R.id.btnDelete)
        val btnSendSecondComment = itemView.findViewById<ImageView>(R.id.btnSendSecondComment)

        //是否显示删除按钮
        if (TextUtils.equals(bean.user_id, GlobalValues.userLoginId)) {
            btnDeleteSecond.visibility = View.VISIBLE
        } else {
            btnDeleteSecond.visibility = View.GONE
        }

        // TextUtils.isEmpty is true for both null and "", and either one hides the label and the
        // name together.
        if(!TextUtils.isEmpty(bean.reply_user_name2)) {
            tvNick.visibility = View.VISIBLE
            tvApplyName.visibility = View.VISIBLE
            // For example, reply_user_name2 "Tom" is shown as "@Tom".
            tvApplyName.text = "@" + bean.reply_user_name2
        } else {
            tvNick.visibility = View.GONE
            tvApplyName.visibility = View.GONE
        }

        // The avatar URL adds the icon id and a 200 by 200 size query to URL_GET_PATH.
        val requestUrl = GlobalValues.URL_GET_PATH + bean.icon + "&width=200&height=200"
        ImageLoadHelper.init().with(context).loadToImage(requestUrl, ivHead)
        tvName.text = bean.name
        tvTime.text = bean.createtime
        // The content is forced non-null, so a bean with null content throws during binding.
        tvContent.text = GlobalValues.unicode2String(bean.content!!)

        // All three listeners pass the same position, so the callback must check the view, for
        // example its id, to know which action was chosen.
        btnSendSecondComment.setOnClickListener {
            if (::itemClickCallBack.isInitialized) {
                itemClickCallBack.onClick(it,position)
            }
        }
        btnDeleteSecond.setOnClickListener {
            if (::itemClickCallBack.isInitialized) {
                itemClickCallBack.onClick(it,position)
            }
        }
        ivHead.setOnClickListener {
            if (::itemClickCallBack.isInitialized) {
                itemClickCallBack.onClick(it,position)
            }
        }
    }
}
