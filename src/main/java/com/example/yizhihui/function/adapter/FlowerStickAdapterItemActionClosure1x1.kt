/*
 * Bound mutable reference to one FlowerStickAdapter's itemClickCallBack property; get and set read
 * and write that property through the receiver adapter.
 */
package com.example.yizhihui.function.adapter

import com.example.yizhihui.listener.ItemClickCallBack

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class FlowerStickAdapterItemActionClosure1x1(adapter: FlowerStickAdapter) : MutablePropertyReference0Impl(adapter, FlowerStickAdapter::class.java, "itemClickCallBack", "getItemClickCallBack()Lcom/example/yizhihui/listener/ItemClickCallBack;", 0) {
    /**
     * Reading through the property's getter before setOnItemClickCallBack throws
     * UninitializedPropertyAccessException, as for any unset lateinit.
     */
    override fun get(): Any? {
        return (receiver as FlowerStickAdapter).itemClickCallBack
    }

    /**
     * Casting null to the non-null ItemClickCallBack type throws, so only a real callback can be
     * stored.
     */
    override fun set(value: Any?) {
        (receiver as FlowerStickAdapter).itemClickCallBack = value as ItemClickCallBack
    }
}
