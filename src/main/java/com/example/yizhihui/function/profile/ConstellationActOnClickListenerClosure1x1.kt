/*
 * A bound mutable property reference to a ConstellationAct's year: get reads the field from the
 * receiver, and set writes it after casting the value to String.
 */
package com.example.yizhihui.function.profile

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class ConstellationActOnClickListenerClosure1x1(act: ConstellationAct) :
        MutablePropertyReference0Impl(act, ConstellationAct::class.java, "year", "getYear()Ljava/lang/String;", 0) {

    override fun get(): Any? {
        return (this.receiver as ConstellationAct).year
    }

    override fun set(value: Any?) {
        (this.receiver as ConstellationAct).year = value as String
    }
}
