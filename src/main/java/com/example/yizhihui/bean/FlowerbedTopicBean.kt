/*
 * Topic data passable as a Parcelable; the seven nullable string fields are written and read in
 * one fixed order, and CREATOR rebuilds an instance through the Parcel constructor.
 */
package com.example.yizhihui.bean

import android.os.Parcel
import android.os.Parcelable

//花坛话题的传输数据类，存放话题图片、标题、内容、参与人数、阅读数
class FlowerbedTopicBean() : Parcelable {
    var id: String? = null
    var image: String? = null
    var title: String? = null
    var content: String? = null
    var count: String? = null
    var icon: String? = null
    var hasReadCount: String? = null

    /**
     * Reads in the same order writeToParcel writes; a new field must be added at the same position
     * on both sides.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        image = parcel.readString()
        title = parcel.readString()
        content = parcel.readString()
        count = parcel.readString()
        icon = parcel.readString()
        hasReadCount = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(image)
        parcel.writeString(title)
        parcel.writeString(content)
        parcel.writeString(count)
        parcel.writeString(icon)
        parcel.writeString(hasReadCount)
    }

    /**
     * 0: no file descriptors among the contents.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FlowerbedTopicBean> {
        override fun createFromParcel(parcel: Parcel): FlowerbedTopicBean {
            return FlowerbedTopicBean(parcel)
        }

        override fun newArray(size: Int): Array<FlowerbedTopicBean?> {
            return arrayOfNulls(size)
        }
    }
}
