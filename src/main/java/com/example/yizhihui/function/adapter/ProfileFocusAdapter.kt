/*
 * Binds each FocusUserBean to an item_profile_focus row. The row shows an avatar loaded through
 * ImageLoadHelper from GlobalValues.URL_GET_PATH plus the bean's bitmap value at a 100x100 size,
 * the name, the signature and a focus-state label. The label's text and selected state come from
 * comparing bIAmFocused with GlobalValues.mutual_Concern and GlobalValues.unsubscribe. Taps on the
 * whole row and on the label both go to the same itemClickCallBack with the same position, so the
 * receiver tells them apart by the view it gets.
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
import com.example.yizhihui.bean.FocusUserBean
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.listener.ItemClickCallBack
import com.example.yizhihui.utils.ImageLoadHelper

class ProfileFocusAdapter(val context: Context, val list:ArrayList<FocusUserBean>) :BaseRcAdapter(){
    override fun getItemLayoutId(): Int {
        return R.layout.item_profile_focus
    }

    override fun ItemCount(): Int {
        return list.size
    }

    internal lateinit var itemClickCallBack: ItemClickCallBack
    fun setItemClickCallBack(itemClickCallBack: ItemClickCallBack){
        this.itemClickCallBack=itemClickCallBack
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val view = holder!!.itemView
        var data:FocusUserBean = list.get(position)
        val llItem = view.findViewById<LinearLayout>(R.id.llItem)
        val icon = view.findViewById<ImageView>(R.id.ivItemIcon)
        val tv_Name = view.findViewById<TextView>(R.id.tvName)
        val tv_Signature = view.findViewById<TextView>(R.id.tvSignature)
        val focus_user_state = view.findViewById<TextView>(R.id.tv_focus_user)

        val imgUrl =  GlobalValues.URL_GET_PATH+data.bitmap+"&width=100&height=100"
        val loader = ImageLoadHelper.init().with(context)
            loader.loadToImage(imgUrl,icon)
        tv_Name.text =data.name
        tv_Signature.text = data.signature
        // Only the unsubscribe value marks the label selected and shows add_subscribe. The
        // mutual_Concern value shows mutual_concern, and any other value falls through to
        // subscribed; both of these leave the label unselected.
        if(data.bIAmFocused == GlobalValues.mutual_Concern ){
            focus_user_state.isSelected = false // 未选中
            focus_user_state.text = context.getString(R.string.mutual_concern)
        }else if( data.bIAmFocused == GlobalValues.unsubscribe){
            focus_user_state.isSelected = true
            focus_user_state.text = context.getString(R.string.add_subscribe)
        }else {
            focus_user_state.isSelected = false
            focus_user_state.text = context.getString(R.string.subscribed)
        }
        llItem.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (this@ProfileFocusAdapter::itemClickCallBack.isInitialized){
                    itemClickCallBack.onClick(v!!,position)
                }
            }
        })
        // Both listeners are replaced on every bind, so a recycled row reports its current
        // position and never a stale one.
        focus_user_state.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (this@ProfileFocusAdapter::itemClickCallBack.isInitialized){
                    itemClickCallBack.onClick(v!!,position)
                }
            }
        })
    }

}
