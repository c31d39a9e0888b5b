/*
 * Shows a bottom action sheet for a flowerbed post, with btnDeletePost shown only when isHost is
 * true. getDialog records isHost, and setOnCallBack attaches a receiver. onActivityCreated reads
 * isHost to set the button's visibility, so the flag must be set before the dialog is shown. A tap
 * on either button hands the clicked view to the callback, which tells the buttons apart by id,
 * and then dismisses the dialog.
 */
package com.example.yizhihui.function.dialog

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.example.yizhihui.R
import com.example.yizhihui.base.BaseDialog
import kotlinx.android.synthetic.main.dialog_operate_flowerbed_post.*

class OperateFlowerbedPostDialog: BaseDialog() {
    private var isHost = false
    lateinit var onCallBack: OnCallBack

    companion object {
        /**
         * isHost defaults to false, so callers that omit it get a dialog with the delete button
         * hidden.
         */
        fun getDialog(isHost: Boolean = false): OperateFlowerbedPostDialog {
            val dialog = OperateFlowerbedPostDialog()
            dialog.isHost = isHost
            return dialog
        }
    }

    fun setOnCallBack(onCallBack: OnCallBack):OperateFlowerbedPostDialog{
        this.onCallBack = onCallBack
        return  this
    }

    interface OnCallBack{
        fun onCallBack(view: View)
    }

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_operate_flowerbed_post
    }

    override fun initView(rootView: View?, dialogFrag: BaseDialog) {
        if(rootView!=null){
            setSize(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT)
            showBottom(true)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val views = arrayOf(btnCancel,btnDeletePost)
        setOnclickListener(onClickListener, *views)
        if(isHost){
            btnDeletePost.visibility = View.VISIBLE
        }else{
            btnDeletePost.visibility = View.GONE
        }
    }

    // The callback runs before dismiss, and the dialog closes even without a callback. Cancel taps
    // are forwarded too, so the receiver must ignore ids it does not handle.
    val onClickListener = View.OnClickListener { view:View? ->
        if(::onCallBack.isInitialized){
            onCallBack.onCallBack(view!!)
        }
        dismiss()
    }

}
