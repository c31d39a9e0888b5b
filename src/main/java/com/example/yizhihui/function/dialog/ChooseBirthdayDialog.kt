/*
 * Bottom-sheet date dialog: initView sets up the picker and buttons, and the confirm button
 * reports the picked date through OnCallBack as strings before the dialog closes.
 */
package com.example.yizhihui.function.dialog

import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import com.example.yizhihui.R
import com.example.yizhihui.base.BaseDialog

//选择生日：底部弹出日期选择，确定后回调年、月、日
class ChooseBirthdayDialog : BaseDialog() {
    /**
     * Optional; confirm calls it only if it has been set.
     */
    private lateinit var onCallBack: OnCallBack
    private lateinit var datePicker: DatePicker

    fun setOnCallBack(onCallBack: OnCallBack): ChooseBirthdayDialog {
        this.onCallBack = onCallBack
        return this
    }

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_choose_birthday
    }

    override fun initView(rootView: View?, dialogFrag: BaseDialog) {
        if (rootView != null) {
            datePicker = rootView.findViewById(R.id.datePicker)
            // Dates after the moment the dialog opens cannot be picked.
            datePicker.maxDate = System.currentTimeMillis()
            setOnclickListener(onClickListener, rootView.findViewById(R.id.btnCancel), rootView.findViewById(R.id.btnConfirm))
            // Only stored here; BaseDialog applies them in onStart, which runs after initView.
            setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            showBottom(true)
        }
    }

    /**
     * Initialized at construction, so it exists by the time initView passes it. Both buttons
     * dismiss; only confirm reports.
     */
    private val onClickListener = View.OnClickListener { v ->
        if (v.id == R.id.btnConfirm && ::onCallBack.isInitialized) {
            // DatePicker months are 0-based: March is 2 and is reported as "3".
            onCallBack.onCallBack(v, datePicker.year.toString(), (datePicker.month + 1).toString(), datePicker.dayOfMonth.toString())
        }
        dismiss()
    }

    interface OnCallBack {
        fun onCallBack(view: View?, year: String, month: String, day: String)
    }

    companion object {
        fun getDialogFrag(): ChooseBirthdayDialog {
            return ChooseBirthdayDialog()
        }
    }
}
