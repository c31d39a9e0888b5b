/*
 * Shows a full-screen guide overlay over a strongly dimmed background; tapping btnIKnow dismisses
 * it through the shared listener.
 */
package com.example.yizhihui.function.dialog

import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.example.yizhihui.R
import com.example.yizhihui.base.BaseDialog

class GuideDialog : BaseDialog() {
    private lateinit var btnIKnow: TextView

    companion object {
        fun getDialog(): GuideDialog {
            return GuideDialog()
        }
    }

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_guide
    }

    override fun initView(rootView: View?, dialogFrag: BaseDialog) {
        if (rootView != null) {
            // The button comes from rootView, so its listener is bound inside initView rather than
            // in onActivityCreated.
            btnIKnow = rootView.findViewById(R.id.btnIKnow)
            val views = arrayOf(
                btnIKnow
            )
            setOnclickListener(onClickListener, *views)
            // Passes 0.8 as the dim amount and makes the window fill the screen in both
            // dimensions.
            setDimAmount(0.8f)
            setSize(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT)
        }
    }

    val onClickListener =
        View.OnClickListener { view: View? ->
            when (view!!.id) {
                R.id.btnIKnow -> {
                    dismiss()
                }
            }
        }
}
