/*
 * Exposes HomeFragment's bannerList as a mutable property reference; get reads and set writes that
 * field on the bound receiver fragment.
 */
package com.example.yizhihui.function.main

import kotlin.jvm.internal.MutablePropertyReference0Impl

class BannerListPropertyReference(fragment: HomeFragment) : MutablePropertyReference0Impl(fragment,HomeFragment::class.java,
    "bannerList","getBannerList()Ljava/util/List;",0){


    override fun get(): Any? {
        return (receiver as HomeFragment).bannerList
    }

    /**
     * The value is cast to MutableList<String>, so any other type throws ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as HomeFragment).bannerList = value as MutableList<String>
    }
}
