/*
 * Property reference to the topicBean of one FlowerbedPostFrag, the same field
 * FlowerbedPostFragGetPostDataClosure2 handles; set casts to FlowerbedTopicBean, so other types
 * throw.
 */
package com.example.yizhihui.function.huatan

import com.example.yizhihui.bean.FlowerbedTopicBean

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class FlowerbedPostFragJudgeHeaderClosure(frag: FlowerbedPostFrag) :
        MutablePropertyReference0Impl(frag, FlowerbedPostFrag::class.java, "topicBean",
                "getTopicBean()Lcom/example/yizhihui/bean/FlowerbedTopicBean;", 0) {

    override fun get(): Any? {
        return (receiver as FlowerbedPostFrag).topicBean
    }

    override fun set(value: Any?) {
        (receiver as FlowerbedPostFrag).topicBean = value as FlowerbedTopicBean
    }
}
