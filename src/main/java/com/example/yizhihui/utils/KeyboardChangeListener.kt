/*
 * Watches every global layout of the activity's window and calls the set KeyBoardListener only
 * when the keyboard state flips.
 */
package com.example.yizhihui.utils

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver

//监听软键盘的弹出与收起：可见区域比窗口矮出一截即认为键盘弹出
class KeyboardChangeListener(activity: Activity) : ViewTreeObserver.OnGlobalLayoutListener {
    private val contentView = activity.window.decorView
    private var keyBoardListener: KeyBoardListener? = null
    /**
     * Last reported state; it starts false, so the first callback fires only when the keyboard is
     * first seen open.
     */
    private var isShow = false

    init {
        contentView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    fun setKeyBoardListener(keyBoardListener: KeyBoardListener) {
        this.keyBoardListener = keyBoardListener
    }

    override fun onGlobalLayout() {
        val rect = Rect()
        contentView.getWindowVisibleDisplayFrame(rect)
        val keyboardHeight = contentView.rootView.height - rect.bottom
        // The keyboard counts as open when the covered height passes a quarter of the root: a root
        // of 2000 with visible bottom 1200 gives 800 > 500, reported as 800. Closing reports 0.
        val show = keyboardHeight > contentView.rootView.height / 4
        if (show != isShow) {
            isShow = show
            keyBoardListener?.onKeyboardChange(show, if (show) keyboardHeight else 0)
        }
    }

    interface KeyBoardListener {
        fun onKeyboardChange(isShow: Boolean, keyboardHeight: Int)
    }
}
