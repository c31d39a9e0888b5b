/*
 * Exposes one TodayConservationFrag's unFinishList as a readable and writable property reference,
 * bound to the fragment passed to the constructor.
 */
package com.example.yizhihui.function.flowergallery

import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * TodayConservationFrag.unFinishList 的属性引用
 */

internal class TodayConservationFragFinishItemClosure(frag: TodayConservationFrag) : MutablePropertyReference0Impl(frag, TodayConservationFrag::class.java, "unFinishList", "getUnFinishList()Ljava/util/ArrayList;", 0) {
    /**
     * receiver is the fragment given to the constructor; casting it back gives direct access to
     * the property.
     */
    override fun get(): Any? {
        return (receiver as TodayConservationFrag).unFinishList
    }

    override fun set(value: Any?) {
        (receiver as TodayConservationFrag).unFinishList = uncheckedCast(value)
    }

    // 列表元素类型由目标属性推断
    @Suppress("UNCHECKED_CAST")
    private fun <T> uncheckedCast(value: Any?): T = value as T

}
