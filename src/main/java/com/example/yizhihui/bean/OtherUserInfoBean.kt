/*
 * Holds another user's profile and follow state.
 */
package com.example.yizhihui.bean

class OtherUserInfoBean {
    var userIcon:String? = null
    var userName:String? = null
    var userSignature:String? = null
    var userFansCount:String? = null
    var userFocusCount:String? = null
    var level:String? = null
    /**
     * JvmName keeps the Java accessors as getIsFocus/setIsFocus instead of isFocus/setFocus.
     */
    @get:JvmName("getIsFocus")
    @set:JvmName("setIsFocus")
    var isFocus:String? = null
}
