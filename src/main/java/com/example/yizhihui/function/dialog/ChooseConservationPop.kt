/*
 * Two-option popup for the report period; setOnCallBack forwards whichever of the two item views
 * is tapped.
 */
package com.example.yizhihui.function.dialog

import android.content.Context
import android.view.View
import com.example.yizhihui.R

//养护报告的时间选择弹窗：7天或30天
class ChooseConservationPop(context: Context) :
    ChooseItemPop(context, R.layout.pop_choose_conservation, R.id.btn7Day, R.id.btn30Day) {

    fun setOnCallBack(onCallBack: OnCallBack) {
        // Bound reference; replaces any earlier callback.
        onItemClick = onCallBack::onItemClick
    }

    interface OnCallBack {
        fun onItemClick(view: View)
    }
}
