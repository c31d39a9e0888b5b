/*
 * Wraps one FlowerbedPostDetailAct as a bound, settable reference to its currentFrag property,
 * whose getter is declared as returning Object.
 */
package com.example.yizhihui.function.huatan

import kotlin.jvm.internal.MutablePropertyReference0Impl

class FlowerbedPostDetailActInitNestedScrollClosure1x1(act: FlowerbedPostDetailAct): MutablePropertyReference0Impl(act, FlowerbedPostDetailAct::class.java,"currentFrag","getCurrentFrag()Ljava/lang/Object;",
    0) {
    /**
     * The value is stored without any cast.
     */
    override fun set(value: Any?) {
        (this.receiver as FlowerbedPostDetailAct).currentFrag=value
    }

    override fun get(): Any? {
        return (this.receiver as FlowerbedPostDetailAct).currentFrag
    }

}
