/*
 * Adapter showing each comment of a post as the user name, a full-width colon and the decoded
 * comment text.
 */
package com.example.yizhihui.function.adapter

import android.content.Context
import android.widget.TextView
import com.example.yizhihui.R
import com.example.yizhihui.base.BaseRcAdapter
import com.example.yizhihui.base.BaseRcHolder
import com.example.yizhihui.bean.FlowerbedPostBean
import com.example.yizhihui.extension.GlobalValues

/**
 * 花帖列表里的评论预览：每条显示“用户名：评论内容”
 */
class FlowerbedPostCommentAdapter(val context: Context, val list: MutableList<FlowerbedPostBean.CommentsBean>) : BaseRcAdapter() {

    override fun ItemCount(): Int = list.size

    override fun getItemLayoutId(): Int = R.layout.item_flowerbed_post_comment

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val item = list[position]
        // The holder comes from BaseRcAdapter.onBindViewHolder, which never passes null.
        val tvComment = holder!!.itemView.findViewById<TextView>(R.id.tvComment)
        // Null content is replaced by an empty string before it goes to unicode2String.
        tvComment.text = item.userName + "：" + GlobalValues.unicode2String(item.content ?: "")
    }
}
