package com.example.yizhihui.event

/**
 * 刷新个人界面的事件
 *
 * @property type 需要刷新的条目类型
 */
class ProfileFragmentEvent (var type:Int = -1)
