/*
 * Binds each plant in the list to one conservation row. It loads the plant image with Glide and
 * picks a finished or unfinished background and status icon from finishCode. It picks the care
 * icon and label from TodayConservationFrag.chosenTab. Clicks on the status icon and on the row go
 * to an optional ItemClickCallBack. Both finishCode and chosenTab are read when a row is bound, so
 * a change shows only after the rows are bound again.
 */
package com.example.yizhihui.function.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.example.yizhihui.R
import com.example.yizhihui.base.BaseRcAdapter
import com.example.yizhihui.base.BaseRcHolder
import com.example.yizhihui.bean.TodayConservationBean
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.flowergallery.TodayConservationFrag
import com.example.yizhihui.listener.ItemClickCallBack

class ConservationAdapter(
    var context: Context,
    val finishCode: String,
    var list: ArrayList<TodayConservationBean.PlantListBean>
) : BaseRcAdapter() {
    /**
     * This may never be set; the click handlers check isInitialized before using it, so rows still
     * bind and clicks are ignored without a listener.
     */
    private lateinit var childClickListener: ItemClickCallBack

    fun setChildClickListener(childClickListener: ItemClickCallBack) {
        this.childClickListener = childClickListener
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_conservation
    }

    override fun ItemCount(): Int {
        return list.size
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        // The position must be below list.size, which ItemCount reports to the base adapter.
        val bean = list[position]
        val itemView = holder!!.itemView
        val llItem: LinearLayout = itemView.findViewById(R.id.llItem)
        val ivStatus: ImageView = itemView.findViewById(R.id.ivStatus)
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        val itemImage: ImageView = itemView.findViewById(R.id.itemImage)
        val tvIcon: TextView = itemView.findViewById(R.id.tvIcon)
        val ivIcon: ImageView = itemView.findViewById(R.id.ivIcon)
        // The plant id and a fixed 300x300 size go at the end of the base path, so id 42 gives a
        // URL ending in "42&width=300&height=300".
        val imageUrl = "${GlobalValues.URL_GET_PATH}${bean.plantImageId}&width=300&height=300"
        Glide.with(context).load(imageUrl).into(itemImage)
        // finishCode is fixed for the whole adapter, so every row shows the same finished or
        // unfinished look.
        if (TextUtils.equals(finishCode, TodayConservationFrag.TRUE_CODE)) {
            llItem.background = ContextCompat.getDrawable(context, R.drawable.shape_item_conservation_finished)
            ivStatus.setImageResource(R.drawable.btn_home_complete)
        } else {
            llItem.background = ContextCompat.getDrawable(context, R.drawable.shape_item_conservation_unfinished)
            ivStatus.setImageResource(R.drawable.btn_home_unfinished)
        }
        val chooseTab = TodayConservationFrag.chosenTab
        // If chosenTab matches no tab, no branch runs and the icon and label keep what the layout
        // or an earlier binding set.
        if (chooseTab == TodayConservationFrag.TAB_FERTILIZER) {
            ivIcon.setImageResource(R.drawable.icon_home_applyfertilizer)
            tvIcon.setText(R.string.fertilize)
        } else if (chooseTab == TodayConservationFrag.TAB_WATER) {
            ivIcon.setImageResource(R.drawable.icon_home_water)
            tvIcon.setText(R.string.watering)
        } else if (chooseTab == TodayConservationFrag.TAB_SHADING) {
            ivIcon.setImageResource(R.drawable.icon_home_illumination)
            tvIcon.setText(R.string.shading)
        } else if (chooseTab == TodayConservationFrag.TAB_TEMPERATER) {
            ivIcon.setImageResource(R.drawable.icon_home_temperature)
            tvIcon.setText(R.string.temperature_control)
        }
        tvTitle.text = bean.plantName
        //========================换状态
        ivStatus.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (::childClickListener.isInitialized)
                    childClickListener.onClick(view!!, position)
            }
        })

        llItem.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (::childClickListener.isInitialized)
                    childClickListener.onClick(view!!, position)
            }
        })
    }
}
