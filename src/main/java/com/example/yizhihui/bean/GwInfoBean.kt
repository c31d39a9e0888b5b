/*
 * Carries one gateway's identifiers, status, name, sharing value and unbound sensor count as
 * nullable strings, and can travel inside an Android Parcel, for example in an Intent or Bundle.
 * Fields are written one after another and read back in that same order.
 */
package com.example.yizhihui.bean

import android.os.Parcel
import android.os.Parcelable

class GwInfoBean() : Parcelable{
    var gwServerId:String? = null
    var gwHardwareId:String? = null
    var unbindPlantSensorSize:String? = null
    var gwStatus:String? = null
    var gwName:String? = null
    var share:String? = null

    /**
     * Reads must follow the field order of writeToParcel exactly, since a Parcel holds no field
     * names.
     */
    constructor(parcel: Parcel) : this() {
        gwServerId = parcel.readString()
        gwHardwareId = parcel.readString()
        unbindPlantSensorSize = parcel.readString()
        gwStatus = parcel.readString()
        gwName = parcel.readString()
        share = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(gwServerId)
        parcel.writeString(gwHardwareId)
        parcel.writeString(unbindPlantSensorSize)
        parcel.writeString(gwStatus)
        parcel.writeString(gwName)
        parcel.writeString(share)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GwInfoBean> {
        override fun createFromParcel(parcel: Parcel): GwInfoBean {
            return GwInfoBean(parcel)
        }

        override fun newArray(size: Int): Array<GwInfoBean?> {
            return arrayOfNulls(size)
        }
    }
}
