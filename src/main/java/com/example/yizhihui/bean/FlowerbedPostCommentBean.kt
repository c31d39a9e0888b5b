/*
 * Parcels a single flowerbed post comment, including who it replies to, as twelve nullable
 * strings. The Parcel constructor, invoked through CREATOR, reads the strings back in exactly the
 * order writeToParcel writes them. That order differs from the declaration order, so adding or
 * moving a field means changing both methods at the same position.
 */
package com.example.yizhihui.bean

import android.os.Parcel
import android.os.Parcelable

//花帖的传输数据类，存放花帖评论的用户名、头像、内容，回复或被回复的用户名等信息
class FlowerbedPostCommentBean() : Parcelable {
    var id: String? = null /*评论的id*/
    var icon: String? = null /*评论的用户头像*/
    var name: String? = null /*评论的用户名*/
    var user_id: String? = null /*评论的用户ID*/
    var content: String? = null /*评论的内容*/
    var createtime: String? = null /*评论时间*/
    var reply_comment: String? = null /*回复的评论*/
    var reply_user_name: String? = null /*回复的用户名*/
    /**
     * JvmName makes Java callers see the accessor names given here instead of the ones Kotlin
     * would derive from the property name.
     */
    @get:JvmName("getReplay_user_name2")
    @set:JvmName("setReplay_user_name_2")
    var reply_user_name2:String? = null
    @get:JvmName("getReplay_user_id2")
    @set:JvmName("setReplay_user_id2")
    var reply_user_id2:String? = null
    var reply_count: String? = null /*该评论被回复的条数*/
    var level: String? = null

    /**
     * Reading starts with reply_count, matching the first value writeToParcel writes.
     */
    constructor(parcel: Parcel) : this() {
        reply_count = parcel.readString()
        reply_comment = parcel.readString()
        level = parcel.readString()
        id = parcel.readString()
        icon = parcel.readString()
        content = parcel.readString()
        createtime = parcel.readString()
        name = parcel.readString()
        reply_user_name = parcel.readString()
        user_id = parcel.readString()
        reply_user_name2 = parcel.readString()
        reply_user_id2 = parcel.readString()
    }

    /**
     * Null values are written as well, so an unset field comes back as null after unparcelling.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(reply_count)
        parcel.writeString(reply_comment)
        parcel.writeString(level)
        parcel.writeString(id)
        parcel.writeString(icon)
        parcel.writeString(content)
        parcel.writeString(createtime)
        parcel.writeString(name)
        parcel.writeString(reply_user_name)
        parcel.writeString(user_id)
        parcel.writeString(reply_user_name2)
        parcel.writeString(reply_user_id2)
    }

    override fun describeContents(): Int {
        return 0
    }



    /**
     * The companion is emitted as the static CREATOR field that Android uses to rebuild this
     * class.
     */
    companion object CREATOR : Parcelable.Creator<FlowerbedPostCommentBean> {
        override fun createFromParcel(parcel: Parcel): FlowerbedPostCommentBean {
            return FlowerbedPostCommentBean(parcel)
        }

        override fun newArray(size: Int): Array<FlowerbedPostCommentBean?> {
            return arrayOfNulls(size)
        }
    }
}
