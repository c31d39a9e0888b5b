/*
 * Wraps one FlowerbedPostDetailAct as a bound, settable reference to its defaultPostBean, the same
 * property that FlowerbedPostDetailActOnclickListenerClosure1x2 wraps with identical code.
 */
package com.example.yizhihui.function.huatan

import com.example.yizhihui.bean.FlowerbedPostBean

import kotlin.jvm.internal.MutablePropertyReference0Impl

class FlowerbedPostDetailActOnclickListenerClosure1x1(act:FlowerbedPostDetailAct): MutablePropertyReference0Impl(act,
    FlowerbedPostDetailAct::class.java,"defaultPostBean","getDefaultPostBean()Lcom/example/yizhihui/bean/FlowerbedPostBean;",
    0) {
    /**
     * Only a non-null FlowerbedPostBean passes this cast.
     */
    override fun set(value: Any?) {
        (this.receiver as FlowerbedPostDetailAct).defaultPostBean=value as FlowerbedPostBean
    }

    override fun get(): Any? {
        return (this.receiver as FlowerbedPostDetailAct).defaultPostBean
    }


}
