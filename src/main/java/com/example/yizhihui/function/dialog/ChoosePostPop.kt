package com.example.yizhihui.function.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.example.yizhihui.R

//发帖类型选择弹窗：花秀或花问
class ChoosePostPop(context: Context) : PopupWindow(context) {
    private var onCallBack: OnCallBack? = null

    init {
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_choose_post, null)
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val listener = View.OnClickListener { v ->
            onCallBack?.onItemClick(v)
            dismiss()
        }
        contentView.findViewById<View>(R.id.btnFlowerShow).setOnClickListener(listener)
        contentView.findViewById<View>(R.id.btnFlowerAsk).setOnClickListener(listener)
    }

    fun setOnCallBack(onCallBack: OnCallBack) {
        this.onCallBack = onCallBack
    }

    interface OnCallBack {
        fun onItemClick(view: View)
    }
}
