/*
 * Address data that can travel through an Intent or Bundle as a Parcelable; all seven string
 * fields are written and read in one fixed order.
 */
package com.example.yizhihui.bean

import android.os.Parcel
import android.os.Parcelable

//收货地址的传输数据类，存放收件人、电话和省市区详细地址
class AddressBean() : Parcelable {
    var id: String? = null
    var name: String? = null
    var phone: String? = null
    var province: String? = null
    var city: String? = null
    var district: String? = null
    var address: String? = null

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side would
     * shift every value into the wrong field.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        name = parcel.readString()
        phone = parcel.readString()
        province = parcel.readString()
        city = parcel.readString()
        district = parcel.readString()
        address = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(phone)
        parcel.writeString(province)
        parcel.writeString(city)
        parcel.writeString(district)
        parcel.writeString(address)
    }

    /**
     * 0: no file descriptors among the contents.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field the Android Parcelable
     * mechanism looks up.
     */
    companion object CREATOR : Parcelable.Creator<AddressBean> {
        override fun createFromParcel(parcel: Parcel): AddressBean {
            return AddressBean(parcel)
        }

        /**
         * Array slots start null and are filled by the caller.
         */
        override fun newArray(size: Int): Array<AddressBean?> {
            return arrayOfNulls(size)
        }
    }
}
