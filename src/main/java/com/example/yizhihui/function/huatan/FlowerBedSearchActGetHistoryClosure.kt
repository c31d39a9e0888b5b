/*
 * Holds a mutable reference to `FlowerBedSearchAct.sharedPreferences` that is bound to one
 * activity instance. `get` reads that field and `set` writes it.
 */
package com.example.yizhihui.function.huatan

import android.content.SharedPreferences

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class FlowerBedSearchActGetHistoryClosure(act: FlowerBedSearchAct) :
    MutablePropertyReference0Impl(act, FlowerBedSearchAct::class.java,
        "sharedPreferences", "getSharedPreferences()Landroid/content/SharedPreferences;", 0) {


    override fun get(): Any? {
        return (receiver as FlowerBedSearchAct).sharedPreferences
    }

    /**
     * A value that is not a `SharedPreferences` fails the cast with a ClassCastException, and null
     * fails as well.
     */
    override fun set(value: Any?) {
        (receiver as FlowerBedSearchAct).sharedPreferences = value as SharedPreferences
    }
}
