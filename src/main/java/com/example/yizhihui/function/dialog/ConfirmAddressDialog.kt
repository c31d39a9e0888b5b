/*
 * Shows a confirmation dialog whose title, content and button label are all set by getDialog.
 * initView copies them onto the views and attaches one listener to the confirm button. A click
 * there calls the optional OnCallBack, then closes the dialog.
 */
package com.example.yizhihui.function.dialog

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.yizhihui.R
import com.example.yizhihui.base.BaseDialog
import com.example.yizhihui.utils.DensityUtils

class ConfirmAddressDialog : BaseDialog() {

    lateinit var title : String
    lateinit var content : String
    lateinit var tvConfirm : String
    private lateinit var btnConfirm : TextView
    private lateinit var tvTitle : TextView
    private lateinit var tvContent : TextView
    private lateinit var onCallBack: OnCallBack

    companion object {

        /**
         * All three lateinit fields are assigned here; a dialog built any other way, with them
         * left unassigned, throws when initView reads them.
         */
        fun getDialog(title: String, content: String, tvConfirm : String): ConfirmAddressDialog {
            val dialog = ConfirmAddressDialog()
            dialog.title = title
            dialog.content = content
            dialog.tvConfirm = tvConfirm

            return dialog
        }
    }

    override fun initView(rootView: View?, dialogFrag: BaseDialog) {
        if (rootView != null) {
            tvTitle = rootView.findViewById(R.id.tvTitle)
            tvContent = rootView.findViewById(R.id.tvContent)
            btnConfirm = rootView.findViewById(R.id.btnConfirm)

            tvTitle.text = title
            tvContent.text = content
            btnConfirm.text = tvConfirm

            // Only the confirm button gets the listener, so it is the only view in the layout that
            // closes the dialog.
            setOnclickListener(onClickListener, btnConfirm)
            setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(DensityUtils.dpToPx(context!!, 50), DensityUtils.dpToPx(context!!, 50))
        }
    }

    /**
     * The callback is optional, and dismiss runs after it whether or not one was set.
     */
    val onClickListener: View.OnClickListener = View.OnClickListener { v ->
        if (this::onCallBack.isInitialized) {
            onCallBack.onCallBack(v)
        }
        dismiss()
    }

    fun setOnCallBack(onCallBack: OnCallBack): ConfirmAddressDialog {
        this.onCallBack = onCallBack
        return this
    }

    override fun setUpLayoutId() : Int {
        return R.layout.dialog_confirm_address
    }

    interface OnCallBack {
        fun onCallBack(view: View)
    }
}
