/*
 * Property reference bound to one ProfileDeviceActivity, exposing its bindingWays dialog: get
 * returns the current field, and set casts the value to Dialog before assigning it.
 */
package com.example.yizhihui.function.profile

import android.app.Dialog

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class ProfileDeviceActivityOnDestroyClosure(activity: ProfileDeviceActivity) : MutablePropertyReference0Impl(activity, ProfileDeviceActivity::class.java, "bindingWays", "getBindingWays()Landroid/app/Dialog;", 0) {

    override fun get(): Any? {
        return (this.receiver as ProfileDeviceActivity).bindingWays
    }

    override fun set(value: Any?) {
        (this.receiver as ProfileDeviceActivity).bindingWays = value as Dialog
    }
}
