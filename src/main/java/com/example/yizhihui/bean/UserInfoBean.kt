/*
 * Plain mutable data holder for a user profile; every field, counts and flags included, is a
 * nullable String that starts as null.
 */
package com.example.yizhihui.bean

class UserInfoBean{
    var userName:String? = null
    var userIcon:String? = null
    var userSignature:String? = null
    var level:String? = null
    var receivePush:String? = null
    var hasSignedToday:String? = null
    var userQuestionCount:String? = null
    var userFansCount:String? = null
    var userDynamicCount:String? = null
    var userFocusCount:String? = null
}
