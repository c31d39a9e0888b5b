/*
 * Exposes one TodayConservationFrag's choseConservationPop as a mutable property reference. get
 * returns the fragment's current popup, and set replaces it.
 */
package com.example.yizhihui.function.flowergallery

import com.example.yizhihui.function.dialog.ChooseConservationPop
import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * TodayConservationFrag.choseConservationPop 的属性引用
 */
internal class TodayConservationFragOnDestroyViewClosure(frag: TodayConservationFrag) : MutablePropertyReference0Impl(frag, TodayConservationFrag::class.java, "choseConservationPop", "getChoseConservationPop()Lcom/example/yizhihui/function/dialog/ChooseConservationPop;", 0) {
    override fun get(): Any? {
        return (receiver as TodayConservationFrag).choseConservationPop
    }

    /**
     * Only a non-null ChooseConservationPop is accepted; null or any other type makes the cast
     * throw.
     */
    override fun set(value: Any?) {
        (receiver as TodayConservationFrag).choseConservationPop = value as ChooseConservationPop
    }

}
