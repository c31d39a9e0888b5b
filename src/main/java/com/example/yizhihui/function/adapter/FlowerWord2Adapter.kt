/*
 * Binds a list of FlowerWordBean items into item_flower_word_2 rows, each showing a plant picture
 * that ImageLoadHelper loads from the server at 300x300 using the context given to the
 * constructor. Tapping the picture reports its position to an optional ItemClickCallBack.
 */
package com.example.yizhihui.function.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.example.yizhihui.R
import com.example.yizhihui.base.BaseRcAdapter
import com.example.yizhihui.base.BaseRcHolder
import com.example.yizhihui.bean.FlowerWordBean
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.listener.ItemClickCallBack
import com.example.yizhihui.utils.ImageLoadHelper

class FlowerWord2Adapter(val context: Context, val list: List<FlowerWordBean>) : BaseRcAdapter() {

    internal lateinit var itemClickCallBack: ItemClickCallBack

    fun setOnItemClickCallBack(itemClickCallBack: ItemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack
    }

    override fun getItemLayoutId(): Int = R.layout.item_flower_word_2

    override fun ItemCount(): Int = list.size

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val itemView = holder!!.itemView
        val item = list[position]

        val ivPicture = itemView.findViewById<ImageView>(R.id.ivPicture)
        // A null plant_image_id leaves the picture INVISIBLE, keeping its space; visibility is set
        // on both paths because holders are reused.
        if (item.plant_image_id != null) {
            ivPicture.visibility = View.VISIBLE
            var id = "${GlobalValues.URL_GET_PATH}${list[position].plant_image_id}&width=300&height=300"
            ImageLoadHelper.init().with(context).loadToImage(id, ivPicture)
        } else {
            ivPicture.visibility = View.INVISIBLE
        }
        // Passes the position captured at this bind; clicks before setOnItemClickCallBack are
        // ignored by the isInitialized check.
        ivPicture.setOnClickListener {
            if (this::itemClickCallBack.isInitialized) {
                itemClickCallBack.onClick(it, position)
            }
        }
    }
}
