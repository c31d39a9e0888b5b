/*
 * Supplies paired gradient colors by index. Each start color is opaque, and its end color has the
 * same RGB with zero alpha. Indexes wrap around the four pairs, so index 5 gives 5 % 4 = 1, that
 * is "#FFFFBD2D" fading to "#00FFBD2D". A negative index gives a negative remainder and throws.
 */
package com.example.yizhihui.utils

object ColorUtil {

    private val startColorList by lazy {
        arrayListOf<String>().apply {
            add("#FF4497FF")
            add("#FFFFBD2D")
            add("#FFFF8DA7")
            add("#FF997DFF")
        }
    }
    private val endColorList by lazy {
        arrayListOf<String>().apply {
            add("#004497FF")
            add("#00FFBD2D")
            add("#00FF8DA7")
            add("#00997DFF")
        }
    }

    fun getStartColor(index:Int):String{
        val i = index % startColorList.size
        return startColorList[i]
    }

    fun getEndColor(index:Int):String{
        val i = index % endColorList.size
        return endColorList[i]
    }



}
