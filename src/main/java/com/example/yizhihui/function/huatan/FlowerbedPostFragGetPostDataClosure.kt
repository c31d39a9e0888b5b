/*
 * Property reference bound to one FlowerbedPostFrag: get reads its userId, and set assigns it
 * after casting to String, which throws for other types.
 */
package com.example.yizhihui.function.huatan

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class FlowerbedPostFragGetPostDataClosure(frag: FlowerbedPostFrag) :
        MutablePropertyReference0Impl(frag, FlowerbedPostFrag::class.java, "userId", "getUserId()Ljava/lang/String;", 0) {

    override fun get(): Any? {
        return (receiver as FlowerbedPostFrag).userId
    }

    override fun set(value: Any?) {
        (receiver as FlowerbedPostFrag).userId = value as String
    }
}
