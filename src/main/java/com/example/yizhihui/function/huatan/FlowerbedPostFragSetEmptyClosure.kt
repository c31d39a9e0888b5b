/*
 * Property reference bound to one FlowerbedPostFrag: get reads its emptyView, and set assigns it
 * after casting to View, so a value of any other type throws.
 */
package com.example.yizhihui.function.huatan

import android.view.View

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class FlowerbedPostFragSetEmptyClosure(frag: FlowerbedPostFrag) :
        MutablePropertyReference0Impl(frag, FlowerbedPostFrag::class.java, "emptyView",
                "getEmptyView()Landroid/view/View;", 0) {

    override fun get(): Any? {
        return (receiver as FlowerbedPostFrag).emptyView
    }

    override fun set(value: Any?) {
        (receiver as FlowerbedPostFrag).emptyView = value as View
    }
}
