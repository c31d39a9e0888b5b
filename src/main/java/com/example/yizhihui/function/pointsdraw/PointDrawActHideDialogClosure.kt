/*
 * A mutable property reference bound to one PointDrawAct that reads and writes its
 * commonDrawDialog property. Each get or set goes to that activity instance.
 */
package com.example.yizhihui.function.pointsdraw

import com.example.yizhihui.function.dialog.CommonDrawDialog

import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Bound reference to [PointDrawAct.commonDrawDialog].
 */
internal class PointDrawActHideDialogClosure(act: PointDrawAct) : MutablePropertyReference0Impl(
    act,
    PointDrawAct::class.java,
    "commonDrawDialog",
    "getCommonDrawDialog()Lcom/example/yizhihui/function/dialog/CommonDrawDialog;",
    0
) {
    override fun get(): Any? {
        return (this.boundReceiver as PointDrawAct).commonDrawDialog
    }

    /**
     * The value must be a non-null CommonDrawDialog, or the cast throws.
     */
    override fun set(value: Any?) {
        (this.boundReceiver as PointDrawAct).commonDrawDialog = value as CommonDrawDialog
    }
}
