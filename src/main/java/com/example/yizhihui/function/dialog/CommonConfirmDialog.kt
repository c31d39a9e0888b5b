/*
 * Shows a confirmation dialog with a title and two buttons. getDialog stores the three texts both
 * in fields and in the arguments bundle. initView reads them back from the bundle, puts them on
 * the layout views, makes the dialog full width with wrapped height, and wires both buttons to one
 * listener. That listener passes the tapped view to the callback, if one was set, then dismisses.
 */
package com.example.yizhihui.function.dialog

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.yizhihui.R
import com.example.yizhihui.base.BaseDialog
import com.example.yizhihui.utils.DensityUtils

class CommonConfirmDialog : BaseDialog() {

    private lateinit var onCallBack: OnCallBack
    private lateinit var tvTitle: TextView
    private lateinit var btnPositive: TextView
    private lateinit var btnNegative: TextView

    lateinit var title: String
    lateinit var tvPositive: String
    lateinit var tvNegative: String

    /**
     * Returns this so the call can be chained after getDialog.
     */
    fun setOnCallBack(onCallBack: OnCallBack): CommonConfirmDialog {
        this.onCallBack = onCallBack
        return this
    }

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_common_confirm
    }

    override fun initView(rootView: View?, dialogFrag: BaseDialog) {
        if (rootView != null) {
            // Reading from arguments restores the texts when the fragment is recreated and the
            // fields set by getDialog are gone; a missing key throws here.
            arguments?.let { title = it.getString("title")!!; tvNegative = it.getString("tvNegative")!!; tvPositive = it.getString("tvPositive")!! }
            tvTitle = rootView.findViewById(R.id.tvTitle)
            btnPositive = rootView.findViewById(R.id.btnPositive)
            btnNegative = rootView.findViewById(R.id.btnNegative)
            tvTitle.text = title
            btnNegative.text = tvNegative
            btnPositive.text = tvPositive
            // Both buttons share one listener, so the callback gets the tapped view to tell them
            // apart.
            setOnclickListener(onClickListener, btnNegative, btnPositive)
            setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(DensityUtils.dpToPx(context!!, 20), DensityUtils.dpToPx(context!!, 20))
        }
    }

    val onClickListener = View.OnClickListener {
        // The callback is optional; without it a click only dismisses.
        if (::onCallBack.isInitialized) {
            onCallBack.onCallBack(it)
        }
        dismiss()
    }

    interface OnCallBack {
        fun onCallBack(view: View)
    }

    companion object {
        fun getDialog(title: String, tvNegative: String, tvPositive: String): CommonConfirmDialog {
            val dialog = CommonConfirmDialog()
            dialog.title = title
            dialog.tvNegative = tvNegative
            dialog.tvPositive = tvPositive
            dialog.arguments = Bundle().apply { putString("title", title); putString("tvNegative", tvNegative); putString("tvPositive", tvPositive) }
            return dialog
        }
    }

}
