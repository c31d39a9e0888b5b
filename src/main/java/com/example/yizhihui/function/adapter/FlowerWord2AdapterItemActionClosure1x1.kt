/*
 * Bound mutable reference to a FlowerWord2Adapter's itemClickCallBack; get reads and set writes
 * that lateinit property on the receiver adapter.
 */
package com.example.yizhihui.function.adapter

import com.example.yizhihui.listener.ItemClickCallBack

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class FlowerWord2AdapterItemActionClosure1x1(adapter: FlowerWord2Adapter) : MutablePropertyReference0Impl(adapter, FlowerWord2Adapter::class.java, "itemClickCallBack", "getItemClickCallBack()Lcom/example/yizhihui/listener/ItemClickCallBack;", 0) {
    /**
     * Throws UninitializedPropertyAccessException if no callback has been set on the adapter.
     */
    override fun get(): Any? {
        return (receiver as FlowerWord2Adapter).itemClickCallBack
    }

    /**
     * A null value fails the cast to the non-null ItemClickCallBack type, so only a real callback
     * is stored.
     */
    override fun set(value: Any?) {
        (receiver as FlowerWord2Adapter).itemClickCallBack = value as ItemClickCallBack
    }
}
