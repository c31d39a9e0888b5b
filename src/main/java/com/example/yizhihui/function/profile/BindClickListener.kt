/*
 * Binds the plant to the sensor whose ID is field 0 of the split entry.
 */
package com.example.yizhihui.function.profile

import android.view.View

internal class BindClickListener(private val owner: DeviceInAGatewayActivityInitViewClosure, private val s: List<String>) : View.OnClickListener {

    override fun onClick(p0: View?) {
        owner.activity!!.bindPlantAndSensor(s!![0])
    }
}
