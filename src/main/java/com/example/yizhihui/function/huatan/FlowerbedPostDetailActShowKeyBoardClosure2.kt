/*
 * Wraps one FlowerbedPostDetailAct as a bound, settable reference to its mHandler Handler.
 */
package com.example.yizhihui.function.huatan

import android.os.Handler

import kotlin.jvm.internal.MutablePropertyReference0Impl

class FlowerbedPostDetailActShowKeyBoardClosure2(act: FlowerbedPostDetailAct): MutablePropertyReference0Impl(act,FlowerbedPostDetailAct::class.java,"mHandler","getMHandler()Landroid/os/Handler;",
    0) {
    override fun get(): Any? {
        return (this.receiver as FlowerbedPostDetailAct).mHandler
    }

    /**
     * Passing null or a value that is not a Handler throws on the cast.
     */
    override fun set(value: Any?) {
        (this.receiver as FlowerbedPostDetailAct).mHandler=value as Handler
    }
}
