/*
 * Followed-user data that can be cloned; BIAmFocused is a second property over the same
 * bIAmFocused value.
 */
package com.example.yizhihui.bean

//我关注的用户，bIAmFocused: "1" 互相关注，"2" 已取消关注
class FocusUserBean : Cloneable {
    var id: String? = null
    var focusedUserId: String? = null
    var name: String? = null
    var bitmap: String? = null
    var signature: String? = null
    var bIAmFocused: String? = null
    // 关注页按这个名字读写同一个值
    var BIAmFocused: String?
        @JvmName("getBIAmFocusedValue") get() = bIAmFocused
        @JvmName("setBIAmFocusedValue") set(value) {
            bIAmFocused = value
        }

    /**
     * Object.clone copies the fields one by one; all are Strings, so the copy can be reassigned
     * without touching the original.
     */
    public override fun clone(): Any {
        return super.clone()
    }
}
