/*
 * Wraps one FlowerbedPostDetailAct as a bound, settable reference to its postId string.
 */
package com.example.yizhihui.function.huatan

import kotlin.jvm.internal.MutablePropertyReference0Impl

class FlowerbedPostDetailActParseIntentClosure(act: FlowerbedPostDetailAct): MutablePropertyReference0Impl(act,FlowerbedPostDetailAct::class.java,"postId","getPostId()Ljava/lang/String;",0) {
    override fun get(): Any? {
        return (this.receiver as FlowerbedPostDetailAct).postId
    }

    /**
     * A null or non-String value throws on the cast instead of clearing postId.
     */
    override fun set(value: Any?) {
        (this.receiver as FlowerbedPostDetailAct).postId=value as String
    }

}
