/*
 * Feedback record with its reply, passable as a Parcelable; five string fields go out and come
 * back in one fixed order.
 */
package com.example.yizhihui.bean

import android.os.Parcel
import android.os.Parcelable

//意见反馈记录的传输数据类，存放反馈内容、时间以及回复内容、回复时间
class FeedbackHistoryBean() : Parcelable {
    var id: String? = null
    var content: String? = null
    var createtime: String? = null
    var reply: String? = null
    var replytime: String? = null

    /**
     * Reads in writeToParcel's order; changing only one side puts values into the wrong fields.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        content = parcel.readString()
        createtime = parcel.readString()
        reply = parcel.readString()
        replytime = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(content)
        parcel.writeString(createtime)
        parcel.writeString(reply)
        parcel.writeString(replytime)
    }

    /**
     * 0: no file descriptors among the contents.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Parcelable mechanism finds it as a static field; newArray returns
     * null-filled slots.
     */
    companion object CREATOR : Parcelable.Creator<FeedbackHistoryBean> {
        override fun createFromParcel(parcel: Parcel): FeedbackHistoryBean {
            return FeedbackHistoryBean(parcel)
        }

        override fun newArray(size: Int): Array<FeedbackHistoryBean?> {
            return arrayOfNulls(size)
        }
    }
}
