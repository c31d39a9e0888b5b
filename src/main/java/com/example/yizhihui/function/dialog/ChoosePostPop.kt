/*
 * Two-option popup for the post type; setOnCallBack forwards whichever of the two item views is
 * tapped.
 */
package com.example.yizhihui.function.dialog

import android.content.Context
import android.view.View
import com.example.yizhihui.R

//发帖类型选择弹窗：花秀或花问
class ChoosePostPop(context: Context) :
    ChooseItemPop(context, R.layout.pop_choose_post, R.id.btnFlowerShow, R.id.btnFlowerAsk) {

    fun setOnCallBack(onCallBack: OnCallBack) {
        // Bound reference; replaces any earlier callback.
        onItemClick = onCallBack::onItemClick
    }

    interface OnCallBack {
        fun onItemClick(view: View)
    }
}
