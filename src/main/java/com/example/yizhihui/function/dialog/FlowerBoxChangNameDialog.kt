/*
 * Shows a dialog where the user types a new flower box name and passes the trimmed text back
 * through OnCallBack. getDialog stores the hint and setOnCallBack attaches the receiver. Both
 * should run before the dialog is shown, because the hint is applied in onActivityCreated and the
 * callback is read on click. initView sizes and pads the window, and onActivityCreated binds the
 * three buttons to one shared listener.
 */
package com.example.yizhihui.function.dialog

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.example.yizhihui.R
import com.example.yizhihui.base.BaseDialog
import com.example.yizhihui.utils.DensityUtils
import kotlinx.android.synthetic.main.dialog_change_flower_box_name.*

class FlowerBoxChangNameDialog : BaseDialog() {
    private lateinit var hintName: String
    private lateinit var onCallBack: OnCallBack

    companion object {
        fun getDialog(hintName: String): FlowerBoxChangNameDialog {
            val dialog = FlowerBoxChangNameDialog()
            dialog.hintName = hintName
            return dialog
        }
    }

    interface OnCallBack {
        fun onCallBack(content: String)
    }

    fun setOnCallBack(onCallBack: OnCallBack): FlowerBoxChangNameDialog {
        this.onCallBack = onCallBack
        return this
    }

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_change_flower_box_name
    }

    override fun initView(rootView: View?, dialogFrag: BaseDialog) {
        if (rootView != null) {
            setSize(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT)
            // Both padding values are 50 dp converted to pixels. context!! throws if the dialog is
            // not attached.
            val padding = DensityUtils.dpToPx(context!!, 50)
            setPadding(padding, DensityUtils.dpToPx(context!!, 50))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val views = arrayOf(btnCancel, btnConfirm, btnDeleteName)
        setOnclickListener(onClickListener, *views)
        // hintName is lateinit, so this check lets a dialog created without getDialog skip the
        // hint instead of throwing.
        if (::hintName.isInitialized) {
            edtName.hint = hintName
        }

    }

    private val onClickListener =
        View.OnClickListener { view: View? ->
            when (view!!.id) {
                R.id.btnCancel -> {
                    dismiss()
                }
                R.id.btnConfirm -> {
                    val trim = edtName.text.toString().trim()
                    // Input that is blank or only spaces is ignored; for example, "  " trims to ""
                    // and no callback fires. Confirm never calls dismiss, so the receiver must
                    // close the dialog if needed.
                    if (trim.isNotEmpty() && ::onCallBack.isInitialized) {
                        onCallBack.onCallBack(trim)
                    }

                }
                R.id.btnDeleteName -> {
                    edtName.setText("")
                }
            }
        }
}
