/*
 * Shows a comment-input dialog at the bottom of the screen, configured through chained setters
 * before it is shown. onActivityCreated wires the send button and picks the hint text based on
 * whether a user name was supplied. onResume focuses the input and reports the shown state, and
 * onDismiss reports the dismissal. Sending hands the trimmed text to OnCallBack, clears the field
 * and closes the dialog.
 */
package com.example.yizhihui.function.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.example.yizhihui.R
import com.example.yizhihui.base.BaseDialog

class WritePostCommentDialog : BaseDialog() {
    /**
     * Left uninitialized when setHint receives null; the hint text branches on isInitialized
     * rather than on a null check.
     */
    private lateinit var userName: String
    /**
     * Optional: onResume and onDismiss check isInitialized first, so leaving it unset just skips
     * the notifications.
     */
    private lateinit var onShowAndDismissCallBack: OnShowAndDismissCallBack
    private lateinit var onCallBack: OnCallBack

    fun setHint(userName: String?): WritePostCommentDialog {
        if (userName != null) {
            this.userName = userName
        }
        return this
    }

    fun setOnShowAndDismissCallBack(onShowAndDismissCallBack: OnShowAndDismissCallBack): WritePostCommentDialog {
        this.onShowAndDismissCallBack = onShowAndDismissCallBack
        return this
    }

    fun setOnCallBack(onCallBack: OnCallBack): WritePostCommentDialog {
        this.onCallBack = onCallBack
        return this
    }

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_flowerbed_write_comment
    }

    override fun initView(rootView: View?, dialogFrag: BaseDialog) {
        if (rootView != null) {
            // -1 and -2 equal the platform's MATCH_PARENT and WRAP_CONTENT constants.
            setSize(-1, -2)
            showBottom(true)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setOnclickListener(onClickListener, view!!.findViewById<TextView>(R.id.btnSend))
        // With a name set, the hint is the apply string, then the name, then a full-width colon,
        // then the word-limit string; without a name, it is the post-comment string followed
        // directly by the limit string.
        val hint : String?= if (this::userName.isInitialized){
            getString(R.string.apply)+userName+"："+getString(R.string.up_to_100_words)
        }else{
            getString(R.string.post_comment)+ getString(R.string.up_to_100_words)
        }
        view!!.findViewById<EditText>(R.id.edtContent).hint = hint
    }

    val onClickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.btnSend ->  {
                val edt = view!!.findViewById<EditText>(R.id.edtContent)
                val content  = edt.text.toString().trim()
                // Whitespace-only input trims to an empty string and falls through to the toast
                // branch.
                if (!TextUtils.isEmpty(content) && this::onCallBack.isInitialized) {
                    onCallBack.onCallBack(content)
                    // The field is cleared before dismissing so that a reused instance does not
                    // show the previous text.
                    view!!.findViewById<EditText>(R.id.edtContent).setText("")
                    dismiss()
                }else{
                   Toast.makeText(context!!,"请输入内容",Toast.LENGTH_SHORT).show()
                }

            }
        }
    }

    override fun onResume() {
        super.onResume()
        focusEdit()
        if (this::onShowAndDismissCallBack.isInitialized) {
            // Passes false on every resume and true from onDismiss, so the listener can tell
            // showing apart from closing for the same EditText.
            onShowAndDismissCallBack.onStatus(view!!.findViewById<EditText>(R.id.edtContent), false)
        }
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        if (this::onShowAndDismissCallBack.isInitialized) {
            onShowAndDismissCallBack.onStatus(view!!.findViewById<EditText>(R.id.edtContent), true)
        }
    }

    private fun focusEdit() {
        val edt = view!!.findViewById<EditText>(R.id.edtContent)
        edt.isFocusable = true
        edt.isFocusableInTouchMode = true
        edt.requestFocus()
    }

    interface OnShowAndDismissCallBack {
        fun onStatus(edtText: EditText?, isDismiss: Boolean)
    }

    interface OnCallBack {
        fun onCallBack(content: String?)
    }

    companion object {
        fun getDialog(): WritePostCommentDialog {
            return WritePostCommentDialog()
        }
    }
}
