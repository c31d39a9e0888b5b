/*
 * Binds prize records into rows showing an image, title, time, delivery line and a coloured status
 * badge. The status string drives both whether the delivery line is shown and how the badge looks.
 * A row tap is passed with its position to an optional ItemClickCallBack, which the caller
 * registers through setOnChildClickListener.
 */
package com.example.yizhihui.function.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.yizhihui.R
import com.example.yizhihui.base.BaseRcAdapter
import com.example.yizhihui.base.BaseRcHolder
import com.example.yizhihui.bean.PrizeBean
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.listener.ItemClickCallBack
import com.example.yizhihui.utils.ImageLoadHelper

class MyPrizeAdapter(
    val context: Context,
    val list: ArrayList<PrizeBean>
) : BaseRcAdapter() {
    /**
     * May never be set; the click handler checks isInitialized before using it.
     */
    private lateinit var onChildClickListener: ItemClickCallBack

    fun setOnChildClickListener(onChildClickListener: ItemClickCallBack) {
        this.onChildClickListener = onChildClickListener
    }

    override fun ItemCount(): Int {
        return list.size
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val bean = list[position]
        val itemView = holder!!.itemView
        val llItem = itemView.findViewById<LinearLayout>(R.id.llItem)
        val ivImg = itemView.findViewById<ImageView>(R.id.ivPic)
        val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
        val tvTime = itemView.findViewById<TextView>(R.id.tvTime)
        val btnStatus = itemView.findViewById<TextView>(R.id.btnStatus)
        val tvExpress = itemView.findViewById<TextView>(R.id.tvExpress)
        tvTitle.text = bean.goodsName
        // The prize image is requested at 200 by 200 from URL_GET_PATH plus image_id.
        val s = "${GlobalValues.URL_GET_PATH}${bean.image_id}&width=200&height=200"
        ImageLoadHelper.init().with(context).loadToImage(s, ivImg)
        tvTime.text = bean.createtime
        // Status "1" hides the delivery line with INVISIBLE, so it still takes up its space; any
        // other status, including null or an unknown value, shows it.
        if (TextUtils.equals(bean.status, "1")) {
            tvExpress.visibility = View.INVISIBLE
        } else {
            tvExpress.visibility=View.VISIBLE
            // A null or empty express_number shows the no-information text; otherwise the company
            // and number fill the format string.
            if (!TextUtils.isEmpty(bean.express_number)) {
                tvExpress.text = String.format(
                    context.getString(R.string.express_information),
                    bean.express_company,
                    bean.express_number
                )
            } else {
                tvExpress.text = context.getString(R.string.no_express_information)
            }
        }
        // Each branch sets the badge background and text colour as a side effect and returns the
        // label; an unknown status gives an empty label and leaves the background and colour from
        // the view's previous bind.
        val status = when (bean.status) {
            "1" -> {
                btnStatus.background =
                    ContextCompat.getDrawable(context, R.drawable.shape_product_unreceived)
                btnStatus.setTextColor(ContextCompat.getColor(context, R.color.white))
                context.getString(R.string.unreceived)
            }
            "2" -> {
                btnStatus.background =
                    ContextCompat.getDrawable(context, R.drawable.shape_product_unsend)
                btnStatus.setTextColor(ContextCompat.getColor(context, R.color.white))
                context.getString(R.string.unsend)
            }
            "3" -> {//已发送
                btnStatus.background =
                    ContextCompat.getDrawable(context, R.drawable.shape_product_sent)
                btnStatus.setTextColor(ContextCompat.getColor(context, R.color.black_33))
                context.getString(R.string.sent)
            }
            else -> ""
        }
        btnStatus.text = status
        // The listener is set again on every bind and captures this row's position; without the
        // isInitialized check, a tap before a listener is registered would throw
        // UninitializedPropertyAccessException.
        llItem.setOnClickListener {
            if (this::onChildClickListener.isInitialized) {
                onChildClickListener.onClick(it!!, position)
            }
        }
    }


    override fun getItemLayoutId(): Int {
        return R.layout.item_my_prize
    }

}
