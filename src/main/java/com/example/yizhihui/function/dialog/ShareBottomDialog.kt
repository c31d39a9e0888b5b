/*
 * Shows a full-width bottom share sheet with two WeChat forwarding icons and reports the tapped
 * icon through OnCallBack. initView finds both icons, binds them to one shared listener, and
 * anchors the window to the bottom. The receiver set by setOnCallBack reads the clicked view's id
 * to choose the target.
 */
package com.example.yizhihui.function.dialog

import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.example.yizhihui.R
import com.example.yizhihui.base.BaseDialog

class ShareBottomDialog : BaseDialog() {
    // 转发到微信
    private lateinit var iv_forward_wechat: ImageView

    // 转发到微信朋友圈
    private lateinit var iv_forward_wechat_friends: ImageView


    private lateinit var onCallBack: OnCallBack

    companion object {
        fun getDialog(): ShareBottomDialog {
            return ShareBottomDialog()
        }
    }

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_bottom_forward_four_ways2
    }

    override fun initView(rootView: View?, dialogFrag: BaseDialog) {
        if (rootView != null) {
            iv_forward_wechat = rootView.findViewById(R.id.iv_forward_wechat)
            iv_forward_wechat_friends = rootView.findViewById(R.id.iv_forward_wechat_friends)
            // The explicit View element type lets both ImageViews be spread into the vararg
            // parameter of setOnclickListener.
            val views = arrayOf<View>(iv_forward_wechat, iv_forward_wechat_friends)
            setOnclickListener(onClickListener, *views)
            setSize(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            showBottom(true)
        }
    }

    /**
     * Here dismiss runs before the callback, and a dialog without a callback simply closes. The
     * callback still gets the clicked view to tell the icons apart.
     */
    val onClickListener = View.OnClickListener { v ->
        dismiss()
        if (::onCallBack.isInitialized) {
            onCallBack.onCallBack(view = v)
        }

    }

    fun setOnCallBack(onCallBack: OnCallBack): ShareBottomDialog {
        this.onCallBack = onCallBack
        return this
    }

    interface OnCallBack {
        fun onCallBack(view:View)
    }
}
