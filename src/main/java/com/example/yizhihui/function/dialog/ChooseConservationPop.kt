package com.example.yizhihui.function.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.example.yizhihui.R

//养护报告的时间选择弹窗：7天或30天
class ChooseConservationPop(context: Context) : PopupWindow(context) {
    private var onCallBack: OnCallBack? = null

    init {
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_choose_conservation, null)
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val listener = View.OnClickListener { v ->
            onCallBack?.onItemClick(v)
            dismiss()
        }
        contentView.findViewById<View>(R.id.btn7Day).setOnClickListener(listener)
        contentView.findViewById<View>(R.id.btn30Day).setOnClickListener(listener)
    }

    fun setOnCallBack(onCallBack: OnCallBack) {
        this.onCallBack = onCallBack
    }

    interface OnCallBack {
        fun onItemClick(view: View)
    }
}
