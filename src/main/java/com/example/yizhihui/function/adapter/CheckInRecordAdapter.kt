/*
 * Shows a row of check-in day tiles. Each tile shows a date label, a background and a coin icon
 * that depends on whether that day is checked in, and the last tile gets its own icon.
 * `ItemAction` reduces the position to a list index, fills the tile from that entry and sends tile
 * taps to an optional callback set with `setOnclickCallBack`.
 */
package com.example.yizhihui.function.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.example.yizhihui.R
import com.example.yizhihui.base.BaseRcAdapter
import com.example.yizhihui.base.BaseRcHolder
import com.example.yizhihui.bean.CheckInRecordBean2
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.listener.ItemClickCallBack

/**
 * 任务签到记录
 */
class CheckInRecordAdapter : BaseRcAdapter {
    val context: Context
    val list: List<CheckInRecordBean2>
    /**
     * The callback is set through `setOnclickCallBack`; taps are ignored until then because of the
     * `isInitialized` check.
     */
    lateinit var itemClickCallBack: ItemClickCallBack

    constructor(context: Context, list: List<CheckInRecordBean2>) : super(){
        this.context = context
        this.list = list
    }

    override fun ItemCount(): Int {
        return list.size
    }

    /**
     * The date is compared as a string with today's and tomorrow's values from `getCurMonthDay`,
     * so it must use the same format to be relabelled; otherwise it is shown unchanged.
     */
    private fun handleDay(date: String): String{
        val today = GlobalValues.getCurMonthDay(0)
        val tomorrow = GlobalValues.getCurMonthDay(1)
        if(today == date)
            return "今日"
        else if(tomorrow == date)
            return "明日"
        else
            return date
    }

    fun setOnclickCallBack(itemClickCallBack: ItemClickCallBack){
        this.itemClickCallBack = itemClickCallBack
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val root = holder!!.itemView
        // the list is shown cyclically, so map the position back into its range
        val crPosition = position % list.size

        val entity = list.get(crPosition)

        val mItemLine = root.findViewById<LinearLayout>(R.id.item_line_check_in_record)
        val mIvMoneyIcon = root.findViewById<ImageView>(R.id.iv_money_icon)
        val mTvDate = root.findViewById<TextView>(R.id.tv_date)

        mTvDate.setText(handleDay(entity.checkInDate))
        // Only the exact string "1" counts as checked in; any other value takes the not-checked
        // branch.
        if(entity.isCheckIn == "1"){
            mItemLine.setBackgroundResource(R.drawable.btnview_shape_check_in_bkg_ok)
            mIvMoneyIcon.setImageResource(R.drawable.icon_me_10goldcoin_signedin3x)
        }else{
            mItemLine.setBackgroundResource(R.drawable.btnview_shape_check_in_bkg_not)
            mIvMoneyIcon.setImageResource(R.drawable.icon_me_goldcoin_nosignin)
            // Only the not-checked branch changes the date colour.
            mTvDate.setTextColor(context.resources.getColor(R.color.black_3F_70))
        }

        // This uses the raw position and runs after the branch above, so it overrides that icon.
        // For example, with 7 entries, position 6 gets the 100-coin icon whether or not it is
        // checked in.
        if((position + 1) == list.size){
            mIvMoneyIcon.setImageResource(R.drawable.icon_me_100goldcoin_nosignin3x)
        }

        mItemLine.setOnClickListener { view ->
            if(::itemClickCallBack.isInitialized){
                // The callback gets the reduced index, so it can be used directly with `list`.
                itemClickCallBack.onClick(view, crPosition)
            }
        }
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_check_in_record
    }
}
