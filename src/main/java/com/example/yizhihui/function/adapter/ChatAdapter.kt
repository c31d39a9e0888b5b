/*
 * Shows chat messages in two layouts: messages from the logged-in user use one layout and all
 * others use the other. `getItemViewType` picks the side from the sender id, `onCreateViewHolder`
 * inflates the matching layout, and `onBindViewHolder` loads the avatar, sets the time and shows
 * either a picture or text. Picture taps go to the callback given in the constructor, with the
 * holder's position at the time of the tap.
 */
package com.example.yizhihui.function.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.example.yizhihui.R
import com.example.yizhihui.base.BaseRcHolder
import com.example.yizhihui.bean.ChatItemBean
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.listener.ItemClickCallBack
import com.example.yizhihui.param.AddFlowerChatParam

class ChatAdapter(val context: Context, val list: List<ChatItemBean>, val onChildClickListener: (ItemClickCallBack)) : RecyclerView.Adapter<BaseRcHolder>() {
    /**
     * These are view type codes; `onCreateViewHolder` inflates the right-side layout for any value
     * other than `LEFT_SIDE`.
     */
    val LEFT_SIDE = 1001
    val RIGHT_SIDE = 1002

    override fun getItemViewType(position: Int): Int {
        val bean = list[position]
        if(bean.userId == GlobalValues.userLoginId){
            return RIGHT_SIDE
        }else{
            return LEFT_SIDE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRcHolder {
        if(viewType == LEFT_SIDE)
            return  BaseRcHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_chat_left, parent, false))
        else
            return  BaseRcHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_chat_right, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(baseRcHolder: BaseRcHolder, position: Int) {
        val bean = list[position]
        val root = baseRcHolder.itemView
        val tvContent = root.findViewById<TextView>(R.id.tvContent)
        val ivContent = root.findViewById<ImageView>(R.id.ivContent)

        val tvTime = root.findViewById<TextView>(R.id.tvTimeStamp)
        // The same view id is looked up for both layouts, so each layout must contain a view with
        // this id.
        val ivHeader = root.findViewById<ImageView>(R.id.iv_chat_left_header)
        // The avatar URL is the base path, then the header image id, then a fixed 50×50 size
        // query.
        val url = "${GlobalValues.URL_GET_PATH}${bean.headImageId}&width=50&height=50"
        Glide.with(context).load(url).into(ivHeader)

        tvTime.setText(bean.createtime)
        // A null type gives null here, which falls through to the text branch below.
        val msgType = if(bean.type != null) bean.type?.toInt() else null
        if(msgType != null && msgType == AddFlowerChatParam.Picture){
            // Both views have their visibility set on every bind, because recycled rows keep the
            // state from their last message.
            ivContent.visibility = View.VISIBLE
            tvContent.visibility = View.GONE
            val picUrl = "${GlobalValues.URL_GET_PATH}${bean.imageId}&width=500&height=500"
            Glide.with(context).load(picUrl).into(ivContent)
            ivContent.setOnClickListener{
                // `adapterPosition` is read when the tap happens, so it follows the row even if
                // items shift after binding.
                onChildClickListener.onClick(it!!, baseRcHolder.adapterPosition)
            }
        } else {
            ivContent.visibility = View.GONE
            tvContent.visibility = View.VISIBLE
            // In the text branch the message must not be null, because `!!` throws otherwise.
            val message = bean.message!!
            tvContent.setText(GlobalValues.unicode2String(message))
        }
    }

}
