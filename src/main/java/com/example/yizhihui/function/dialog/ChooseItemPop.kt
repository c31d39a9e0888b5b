/*
 * Popup that inflates a layout, hooks one shared listener to each given item id and closes after
 * any item is tapped, passing the tapped view to onItemClick if set.
 */
package com.example.yizhihui.function.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

//选项弹窗：点击其中一项后回调并关闭
open class ChooseItemPop(context: Context, layoutId: Int, vararg itemIds: Int) : PopupWindow(context) {
    protected var onItemClick: ((View) -> Unit)? = null

    init {
        contentView = LayoutInflater.from(context).inflate(layoutId, null)
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        // Together with focus and a background drawable, lets a tap outside close the popup.
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val listener = View.OnClickListener { v ->
            onItemClick?.invoke(v)
            dismiss()
        }
        for (id in itemIds) {
            // Each id must exist in the layout, or findViewById returns null and this call throws.
            contentView.findViewById<View>(id).setOnClickListener(listener)
        }
    }
}
