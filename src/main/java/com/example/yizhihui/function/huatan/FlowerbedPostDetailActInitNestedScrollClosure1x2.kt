/*
 * Wraps one FlowerbedPostDetailAct as a bound, settable reference to its commentFrag property, so
 * get and set go straight to that activity's field.
 */
package com.example.yizhihui.function.huatan

import kotlin.jvm.internal.MutablePropertyReference0Impl

class FlowerbedPostDetailActInitNestedScrollClosure1x2(act:FlowerbedPostDetailAct): MutablePropertyReference0Impl(act,
    FlowerbedPostDetailAct::class.java,"commentFrag","getCommentFrag()Lcom/example/yizhihui/function/huatan/FlowerbedPostDetailCommentFrag;",
    0) {
    /**
     * A null or differently typed value fails the cast and throws.
     */
    override fun set(value: Any?) {
        (this.receiver as FlowerbedPostDetailAct).commentFrag=value as FlowerbedPostDetailCommentFrag
    }

    override fun get(): Any? {
        return (this.receiver as FlowerbedPostDetailAct).commentFrag
    }

}
