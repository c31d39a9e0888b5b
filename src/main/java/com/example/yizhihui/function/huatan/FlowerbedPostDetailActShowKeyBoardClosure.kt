/*
 * Wraps one FlowerbedPostDetailAct as a bound, settable reference to its InputMethodManager field
 * named manager, read and written directly on that activity.
 */
package com.example.yizhihui.function.huatan

import android.view.inputmethod.InputMethodManager

import kotlin.jvm.internal.MutablePropertyReference0Impl

class FlowerbedPostDetailActShowKeyBoardClosure(act:FlowerbedPostDetailAct): MutablePropertyReference0Impl(act,FlowerbedPostDetailAct::class.java,"manager","getManager()Landroid/view/inputmethod/InputMethodManager;",
    0) {
    override fun get(): Any? {
        return (this.receiver as FlowerbedPostDetailAct).manager
    }

    /**
     * Anything but a non-null InputMethodManager makes the cast throw.
     */
    override fun set(value: Any?) {
        (this.receiver as FlowerbedPostDetailAct).manager=value as InputMethodManager
    }
}
