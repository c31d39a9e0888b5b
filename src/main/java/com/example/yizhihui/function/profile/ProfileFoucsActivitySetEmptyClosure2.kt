/*
 * Same bound reference to an activity's emptyView; reading returns the field, and writing casts
 * the value to View before assigning it.
 */
package com.example.yizhihui.function.profile

import android.view.View
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class ProfileFoucsActivitySetEmptyClosure2(activity: ProfileFoucsActivity) : MutablePropertyReference0Impl(
    activity, ProfileFoucsActivity::class.java, "emptyView", "getEmptyView()Landroid/view/View;", 0
) {
    override fun get(): Any? {
        return (receiver as ProfileFoucsActivity).emptyView
    }

    override fun set(value: Any?) {
        (receiver as ProfileFoucsActivity).emptyView = value as View
    }
}
