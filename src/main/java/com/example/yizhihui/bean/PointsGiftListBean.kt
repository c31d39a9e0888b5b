/*
 * Describes one gift with id, image, point cost, text and status, and makes it Parcelable so it
 * can be passed between Android components; all seven fields go out and come back in the same
 * order.
 */
package com.example.yizhihui.bean

import android.os.Parcel
import android.os.Parcelable

class PointsGiftListBean() : Parcelable{
    var id:String? = null
    var imageId:String? = null
    var point:String? = null
    var description:String? = null
    var name:String? = null
    var status:String? = null
    /**
     * Outside code can only set this through setPoint_url or the Parcel constructor.
     */
    var point_ori:String? = null
        private set

    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        imageId = parcel.readString()
        point = parcel.readString()
        description = parcel.readString()
        name = parcel.readString()
        status = parcel.readString()
        point_ori = parcel.readString()
    }

    /**
     * Writes point_ori despite the different name; the url argument may be null.
     */
    fun setPoint_url(url:String?) {
        this.point_ori = url
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(imageId)
        parcel.writeString(point)
        parcel.writeString(description)
        parcel.writeString(name)
        parcel.writeString(status)
        parcel.writeString(point_ori)
    }

    /**
     * Zero means no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PointsGiftListBean> {
        override fun createFromParcel(parcel: Parcel): PointsGiftListBean {
            return PointsGiftListBean(parcel)
        }

        override fun newArray(size: Int): Array<PointsGiftListBean?> {
            return arrayOfNulls(size)
        }
    }
}
