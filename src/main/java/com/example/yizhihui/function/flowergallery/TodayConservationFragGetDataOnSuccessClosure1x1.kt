/*
 * Exposes the data property of one TodayConservationFrag as a mutable property reference. Reads
 * and writes go straight through the fragment passed to the constructor.
 */
package com.example.yizhihui.function.flowergallery

import com.example.yizhihui.bean.TodayConservationBean
import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * TodayConservationFrag.data 的属性引用
 */
internal class TodayConservationFragGetDataOnSuccessClosure1x1(frag: TodayConservationFrag) : MutablePropertyReference0Impl(frag, TodayConservationFrag::class.java, "data", "getData()Lcom/example/yizhihui/bean/TodayConservationBean;", 0) {
    override fun get(): Any? {
        return (receiver as TodayConservationFrag).data
    }

    /**
     * The non-null cast throws on null or on any value that is not a TodayConservationBean.
     */
    override fun set(value: Any?) {
        (receiver as TodayConservationFrag).data = value as TodayConservationBean
    }

}
