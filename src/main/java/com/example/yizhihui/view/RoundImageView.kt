/*
 * Adds no behaviour: its two constructors only pass their arguments to utils.RoundImageView.
 */
package com.example.yizhihui.view

import android.content.Context
import android.util.AttributeSet

//圆角图片，与 utils.RoundImageView 是同一个控件，view 包和轮播图按这个名字使用
class RoundImageView : com.example.yizhihui.utils.RoundImageView {
    constructor(context: Context?) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
