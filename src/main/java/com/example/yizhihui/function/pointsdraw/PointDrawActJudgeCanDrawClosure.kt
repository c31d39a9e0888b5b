/*
 * A mutable property reference bound to one PointDrawAct that reads and writes its drawData
 * property, so callers work on that activity's current value.
 */
package com.example.yizhihui.function.pointsdraw

import com.example.yizhihui.bean.DrawPrizeBean

import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Bound reference to [PointDrawAct.drawData].
 */
internal class PointDrawActJudgeCanDrawClosure(act: PointDrawAct) : MutablePropertyReference0Impl(
    act,
    PointDrawAct::class.java,
    "drawData",
    "getDrawData()Lcom/example/yizhihui/bean/DrawPrizeBean;",
    0
) {
    override fun get(): Any? {
        return (this.boundReceiver as PointDrawAct).drawData
    }

    /**
     * A null value or one of another type makes the cast throw.
     */
    override fun set(value: Any?) {
        (this.boundReceiver as PointDrawAct).drawData = value as DrawPrizeBean
    }
}
