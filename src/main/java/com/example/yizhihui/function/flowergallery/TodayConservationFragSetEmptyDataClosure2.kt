/*
 * Exposes the viewEmpty view of one TodayConservationFrag as a mutable property reference, reading
 * and writing through the bound fragment.
 */
package com.example.yizhihui.function.flowergallery

import android.view.View
import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * TodayConservationFrag.viewEmpty 的属性引用
 */
internal class TodayConservationFragSetEmptyDataClosure2(frag: TodayConservationFrag) : MutablePropertyReference0Impl(frag, TodayConservationFrag::class.java, "viewEmpty", "getViewEmpty()Landroid/view/View;", 0) {
    override fun get(): Any? {
        return (receiver as TodayConservationFrag).viewEmpty
    }

    /**
     * The cast to a non-null View throws when given null.
     */
    override fun set(value: Any?) {
        (receiver as TodayConservationFrag).viewEmpty = value as View
    }

}
