/*
 * Base for fragment dialogs: the subclass supplies a layout id and wires its views in initView,
 * while the size, padding, dim, bottom gravity and cancel settings stored here are pushed onto the
 * dialog window in onStart. Setters therefore take effect only if called before onStart, for
 * example from initView, which runs inside onCreateView.
 */
package com.example.yizhihui.base

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

//对话框的父类：子类给出布局并初始化View，这里负责大小、边距、背景变暗、底部弹出和点击外部取消
abstract class BaseDialog : DialogFragment() {
    /**
     * Window settings; each is read only in onStart, so changing one after the dialog is shown has
     * no effect until the next onStart.
     */
    private var width = ViewGroup.LayoutParams.WRAP_CONTENT
    private var height = ViewGroup.LayoutParams.WRAP_CONTENT
    private var paddingHorizontal = 0
    private var paddingVertical = 0
    private var dimAmount = 0.5f
    private var isShowBottom = false
    private var outCancel = true

    abstract fun setUpLayoutId(): Int

    abstract fun initView(rootView: View?, dialogFrag: BaseDialog)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No title bar; theme 0 keeps the default dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }

    //对话框的根布局(截图分享时使用)
    var rootView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching, then handed to initView so the subclass can find its views
        // and call setSize or showBottom before onStart applies them.
        rootView = inflater.inflate(setUpLayoutId(), container, false)
        initView(rootView, this)
        return rootView
    }

    override fun onStart() {
        super.onStart()
        // A DialogFragment not shown as a dialog has no dialog window, so nothing is applied.
        val window = dialog?.window ?: return
        // Transparent window background so only the layout's own background shows around its
        // content.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.decorView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
        val params = window.attributes
        params.width = width
        params.height = height
        params.dimAmount = dimAmount
        // Without bottom mode the window keeps its default gravity.
        if (isShowBottom) {
            params.gravity = Gravity.BOTTOM
        }
        window.attributes = params
        // Controls both back-key and outside-touch cancel; true unless setOutCancel(false) was
        // called.
        isCancelable = outCancel
    }

    fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    //左右、上下的边距
    fun setPadding(horizontal: Int, vertical: Int) {
        paddingHorizontal = horizontal
        paddingVertical = vertical
    }

    fun setDimAmount(dimAmount: Float) {
        this.dimAmount = dimAmount
    }

    /**
     * Returns this so calls can be chained, e.g. showBottom(true).setOutCancel(false).
     */
    fun showBottom(showBottom: Boolean): BaseDialog {
        isShowBottom = showBottom
        return this
    }

    fun setOutCancel(outCancel: Boolean): BaseDialog {
        this.outCancel = outCancel
        return this
    }

    fun setOnclickListener(l: View.OnClickListener, vararg views: View) {
        for (view in views) {
            view.setOnClickListener(l)
        }
    }

    fun show(fm: FragmentManager?) {
        // Uses the subclass's simple class name as the fragment tag.
        show(fm, javaClass.simpleName)
    }
}
