/*
 * Wraps one FlowerbedPostDetailAct as a bound, settable reference to its likeFrag property, so
 * reading and writing go straight to that activity's field.
 */
package com.example.yizhihui.function.huatan

import kotlin.jvm.internal.MutablePropertyReference0Impl

class FlowerbedPostDetailActInitNestedScrollClosure1x3(act:FlowerbedPostDetailAct): MutablePropertyReference0Impl(act,
    FlowerbedPostDetailAct::class.java,"likeFrag","getLikeFrag()Lcom/example/yizhihui/function/huatan/FlowerbedPostDetailLikeFrag;",
    0) {
    /**
     * A null or differently typed value fails the cast and throws.
     */
    override fun set(value: Any?) {
        (this.receiver as FlowerbedPostDetailAct).likeFrag=value as FlowerbedPostDetailLikeFrag
    }

    override fun get(): Any? {
        return (this.receiver as FlowerbedPostDetailAct).likeFrag
    }


}
