/*
 * Builds a SpannableString from plain text with one span (strikethrough, foreground color or
 * inline image) over the range start to end. style takes the Spanned SPAN_* flags, and the range
 * must lie inside the text or setSpan throws.
 */
package com.example.yizhihui.utils

import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan

object SpannerStringUtil {
    /**
     * 添加中划线
     */
    fun strikethroughSpan(text:String,start: Int,end:Int,style:Int):SpannableString{
        val ss = SpannableString(text)
        ss.setSpan(StrikethroughSpan(),start,end,style)
        return ss
    }

    fun colorSpan(text: String, start: Int, end: Int, style: Int, color:Int): SpannableString{
        val ss = SpannableString(text)
        ss.setSpan(ForegroundColorSpan(color),start,end,style)
        return ss
    }

    /**
     * With a null drawable the text comes back with no span.
     */
    fun ImageSpan(text: String, start: Int, end: Int, style: Int, drawable: Drawable?): SpannableString{
        val ss = SpannableString(text)
        drawable?.let {
            ss.setSpan(android.text.style.ImageSpan(it),start,end,style)
        }
        return ss
    }
}
