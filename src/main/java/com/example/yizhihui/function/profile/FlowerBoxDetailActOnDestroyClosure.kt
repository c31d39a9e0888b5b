/*
 * Exposes FlowerBoxDetailAct.bindingWays of one activity instance as a mutable property reference.
 * get reads the field through the receiver, and set writes to it.
 */
package com.example.yizhihui.function.profile

import android.app.Dialog

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class FlowerBoxDetailActOnDestroyClosure(act: FlowerBoxDetailAct) : MutablePropertyReference0Impl(act,FlowerBoxDetailAct::class.java,
        "bindingWays",
        "getBindingWays()Landroid/app/Dialog;",0) {
    override fun get(): Any? {
        return (receiver as FlowerBoxDetailAct).bindingWays
    }

    /**
     * A null or non-Dialog value makes the cast throw.
     */
    override fun set(value: Any?) {
        (receiver as FlowerBoxDetailAct).bindingWays = value as Dialog
    }
}
