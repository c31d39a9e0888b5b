/*
 * Opens LoginByMobileActivity for a result with request code 1 from the sensor-info closure's
 * activity when the positive button of the expired-login dialog is pressed.
 */
package com.example.yizhihui.function.profile

import android.content.DialogInterface
import android.content.Intent

import com.example.yizhihui.function.loginregister.LoginByMobileActivity

internal class LoginClickListener(private val owner: DeviceInAGatewayActivityGetSensorInfoClosure) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        val intent = Intent(owner.activity.getActivity(), LoginByMobileActivity::class.java)
        owner.activity!!.startActivityForResult(intent, 1)
    }
}
