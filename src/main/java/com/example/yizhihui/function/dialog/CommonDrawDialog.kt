/*
 * Builds a result dialog whose title and content come from getDialog and whose image, button
 * labels, button type codes and callback come from chained setters, all stored in fields before
 * the dialog is shown. When the view is created, initView copies those fields onto the views,
 * hides the image when none was given, and shows the negative button only when it has a label.
 * Clicks go through one shared listener, which passes the caller's OnCallBack the clicked view and
 * the type code stored for that button.
 */
package com.example.yizhihui.function.dialog

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.yizhihui.R
import com.example.yizhihui.base.BaseDialog
import com.example.yizhihui.utils.DensityUtils
import com.example.yizhihui.utils.ImageLoadHelper

class CommonDrawDialog : BaseDialog() {

    private var title = ""
    private var content = ""
    /**
     * Left uninitialized when no image is given, and initView uses that state to hide the picture.
     */
    private lateinit var picUri : Any
    private lateinit var onCallBack: OnCallBack
    /**
     * Both type codes start at DEFAULTE and are not read by the dialog itself; they are handed
     * back unchanged on click.
     */
    private var positiveType = DEFAULTE
    private var negativeType = DEFAULTE
    private lateinit var btnClose: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var ivPic: ImageView
    private lateinit var tvContent: TextView
    private lateinit var btnPositive: TextView
    private lateinit var btnNegative: TextView
    private lateinit var positiveText: String
    private lateinit var negativeText: String

    /**
     * Integer codes a caller can pass to setPositive or setNegativeText, so a single callback can
     * tell what a button means.
     */
    companion object {
        val DEFAULTE = 0
        val SCREEN_SHOT = 1
        val SHIPPING_ADDRESS = 2
        val DRAW_AGAIN = 3
        val INVITE = 4
        val MISSION = 5
        val NOT_ENOUGH_POINTS = 6
        val GET_POINTS_OK = 7
        val GET_POINTS_NOT = 8

        fun getDialog(title: String, content: String): CommonDrawDialog {
            val dialog = CommonDrawDialog()
            dialog.title = title
            dialog.content = content
            return dialog
        }
    }

    override fun initView(rootView: View?, dialogFrag: BaseDialog) {
        if (rootView != null) {
            btnClose = rootView.findViewById(R.id.btnClose)
            tvTitle = rootView.findViewById(R.id.tvTitle)
            ivPic = rootView.findViewById(R.id.ivPic)
            tvContent = rootView.findViewById(R.id.tvContent)
            btnPositive = rootView.findViewById(R.id.btnPositive)
            btnNegative = rootView.findViewById(R.id.btnNegative)


            // The same listener serves all three buttons and tells them apart by view id.
            setOnclickListener(onClickListener, btnPositive, btnNegative, btnClose)

            // If setImage got only nulls, picUri was never assigned and the image view is removed
            // from the layout.
            if (this::picUri.isInitialized) {
                ImageLoadHelper.init().with(context!!).loadToImage(picUri, ivPic)
            } else {
                ivPic.visibility = View.GONE

            }
            tvTitle.text = title
            tvContent.text = content
            // positiveText is read without an initialization check, so setPositive has to be
            // called before the dialog's view is created.
            btnPositive.text = positiveText
            // The negative button is made visible only when a non-empty label was set; otherwise
            // it keeps the visibility it has in the layout.
            if (this::negativeText.isInitialized) {
                if (!TextUtils.isEmpty(negativeText)) {
                    btnNegative.visibility = View.VISIBLE
                    btnNegative.text = negativeText
                }
            }
            setSize(DensityUtils.dpToPx(context!!, 361), DensityUtils.dpToPx(context!!, 343))
        }
    }

    /**
     * Nothing happens on any click until setOnCallBack has run; after that, positive and negative
     * clicks go to the callback without dismissing, and any other id, such as btnClose, dismisses.
     */
    val onClickListener: View.OnClickListener = View.OnClickListener { v ->
        if (this::onCallBack.isInitialized) {
            when (v.id) {
                R.id.btnPositive -> onCallBack.onCallBack(v, positiveType)
                R.id.btnNegative -> onCallBack.onCallBack(v, negativeType)

                else -> dismiss()
            }
        }
    }

    interface OnCallBack {
        fun onCallBack(view: View, type: Int)
    }

    /**
     * A null uri leaves the current value, so the image stays hidden unless a non-null uri was set
     * earlier.
     */
    fun setImage(uri: Any?): CommonDrawDialog {
        uri?.let {
            picUri = it
        }
        return this
    }

    fun setOnCallBack(onCallBack: OnCallBack): CommonDrawDialog {
        this.onCallBack = onCallBack
        return this
    }

    fun setPositive(positveText: String, posType: Int): CommonDrawDialog {
        positiveText = positveText
        positiveType = posType
        return this
    }

    fun setNegativeText(negativeText: String, negType: Int): CommonDrawDialog {
        this.negativeText = negativeText
        negativeType = negType
        return this
    }

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_draw_result
    }
}
