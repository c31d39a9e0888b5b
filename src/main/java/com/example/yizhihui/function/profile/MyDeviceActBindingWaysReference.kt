/*
 * Property reference to MyDeviceAct.bindingWays, bound to one activity instance. get and set read
 * and write that Dialog property through the stored receiver.
 */
package com.example.yizhihui.function.profile

import android.app.Dialog
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class MyDeviceActBindingWaysReference(act: MyDeviceAct) : MutablePropertyReference0Impl(act, MyDeviceAct::class.java,
    "bindingWays", "getBindingWays()Landroid/app/Dialog;", 0) {

    override fun get() = (receiver as MyDeviceAct).bindingWays

    /**
     * A value that is not a Dialog fails the cast here.
     */
    override fun set(value: Any?) {
        (receiver as MyDeviceAct).bindingWays = value as Dialog
    }

}
