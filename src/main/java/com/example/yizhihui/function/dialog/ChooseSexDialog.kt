/*
 * Shows a full-width bottom dialog where the user picks one of two sex values with radio buttons
 * and confirms. getDialog can preset the value, onActivityCreated wires the buttons and checks the
 * matching radio button, and the confirm click passes the current value to the registered
 * callback.
 */
package com.example.yizhihui.function.dialog

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import com.example.yizhihui.R
import com.example.yizhihui.base.BaseDialog
import com.example.yizhihui.extension.GlobalValues

class ChooseSexDialog : BaseDialog() {

    private lateinit var onCallBack: OnCallBack
    /**
     * Current selection, changed by getDialog and by the radio group listener, and read on
     * confirm.
     */
    private var sex = GlobalValues.male

    fun setOnCallBack(onCallBack: OnCallBack): ChooseSexDialog {
        this.onCallBack = onCallBack
        return this
    }

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_choose_sex
    }

    override fun initView(rootView: View?, dialogFrag: BaseDialog) {
        if (rootView != null) {
            setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            showBottom(true)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setOnclickListener(onclickListener, view!!.findViewById(R.id.btnConfirm),
            view!!.findViewById(R.id.btnClose))
        // Set before the initial check below, so checking a button also runs this listener, which
        // writes back the same value.
        view!!.findViewById<RadioGroup>(R.id.rgSex).setOnCheckedChangeListener {
                radioGroup, i ->
            when (i) {
                R.id.rbMale -> {
                    sex = GlobalValues.male
                }
                R.id.rbFemale -> {
                    sex = GlobalValues.female
                }
            }
        }
        // Any value other than GlobalValues.male checks the female button, e.g.
        // getDialog(GlobalValues.female) checks rbFemale.
        if (sex == GlobalValues.male) {
            view!!.findViewById<RadioButton>(R.id.rbMale).isChecked = true
        } else {
            view!!.findViewById<RadioButton>(R.id.rbFemale).isChecked = true
        }
    }

    val onclickListener = View.OnClickListener {
        when (it.id) {
            R.id.btnConfirm -> {
                // With no callback set, confirm only closes the dialog.
                if (::onCallBack.isInitialized) {
                    onCallBack.onCallBack(it, sex)
                }
            }
        }
        // Runs for every click, so the close button just dismisses without reporting a value.
        dismiss()
    }

    interface OnCallBack {
        fun onCallBack(view: View, sex: Int)
    }

    companion object {
        fun getDialog(defaultSex: Int? = null): ChooseSexDialog {
            val dialog = ChooseSexDialog()
            if (defaultSex != null) {
                dialog.sex = defaultSex
            }
            return dialog
        }
    }

}
