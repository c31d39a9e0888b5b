/*
 * Binds SystemInfoBean items to item_profile_info rows that show the title, creation time and
 * content as plain text. ItemAction wraps the position modulo the list size before reading the
 * bean. A click on the row container passes that wrapped index to the callback set with
 * setOnclickCallBack, and clicks are ignored until a callback is set.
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
import com.example.yizhihui.bean.SystemInfoBean
import com.example.yizhihui.listener.ItemClickCallBack

class SystemInfoAdapter(val context: Context, val list: List<SystemInfoBean>) : BaseRcAdapter(){
    override fun getItemLayoutId(): Int = R.layout.item_profile_info

    /**
     * This is public, so it can be assigned directly as well as through setOnclickCallBack.
     */
    lateinit var itemClickCallBack: ItemClickCallBack

    fun setOnclickCallBack(itemClickCallBack: ItemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack
    }

    override fun ItemCount(): Int = list.size


    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val item = holder!!.itemView
        // For example, with 3 items, position 4 maps to index 1; with an empty list, the modulo
        // divides by zero and throws ArithmeticException.
        val newPosition = position % list.size
        val bean = list[newPosition]
        val itemSystemInfo = item.findViewById<LinearLayout>(R.id.item_system_info)
        val ivInfoImage = item.findViewById<ImageView>(R.id.iv_info_image)
        val tvInfoTitle = item.findViewById<TextView>(R.id.tv_info_title)
        val tvInfoTime = item.findViewById<TextView>(R.id.tv_info_time)
        val tvInfoContent = item.findViewById<TextView>(R.id.tv_info_content)

        tvInfoTitle.text = bean.title
        tvInfoTime.text = bean.createtime
        tvInfoContent.text = bean.content

        itemSystemInfo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (::itemClickCallBack.isInitialized){
                    // Reports the wrapped index, which is the one used to read the bean.
                    itemClickCallBack.onClick(view,newPosition)
                }
            }
        })
    }

}
