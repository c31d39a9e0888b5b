package com.example.yizhihui.event

/**
 * 操作关注事件
 */
class OperateFocusEvent (val focusUserId:String? = null)
