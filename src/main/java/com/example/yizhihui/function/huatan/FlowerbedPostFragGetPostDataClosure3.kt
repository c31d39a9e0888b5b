/*
 * Property reference bound to one FlowerbedPostFrag: get reads its searchKeyword, and set assigns
 * it after casting to String, so a value of any other type throws.
 */
package com.example.yizhihui.function.huatan

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class FlowerbedPostFragGetPostDataClosure3(frag: FlowerbedPostFrag) :
        MutablePropertyReference0Impl(frag, FlowerbedPostFrag::class.java, "searchKeyword",
                "getSearchKeyword()Ljava/lang/String;", 0) {

    override fun get(): Any? {
        return (receiver as FlowerbedPostFrag).searchKeyword
    }

    override fun set(value: Any?) {
        (receiver as FlowerbedPostFrag).searchKeyword = value as String
    }
}
