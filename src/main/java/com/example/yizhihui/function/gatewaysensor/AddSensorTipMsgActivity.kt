/*
 * Shows a tip screen before sensor setup. Its next-step button opens DeviceInAGatewayActivity, and
 * the back icon closes the screen. It is opened from the sensor options once a gateway id is
 * known.
 */
package com.example.yizhihui.function.gatewaysensor

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.example.yizhihui.R
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.main.DeleteActivityApplication
import com.example.yizhihui.function.profile.DeviceInAGatewayActivity

class AddSensorTipMsgActivity : ToolBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_add_sensor_tip_msg)
        super.onCreate(savedInstanceState)
        DeleteActivityApplication.addActivity(this@AddSensorTipMsgActivity)
        findViewById<Button>(R.id.btn_next_step).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_next_step -> {
               val intent = Intent(this, DeviceInAGatewayActivity::class.java)
                // Sets the extra add_sensor_type to 1 on the intent, so the launched screen
                // receives a marker that it was started from this sensor-adding path.
                intent.putExtra("add_sensor_type", 1)
               startActivity(intent)
            }
            R.id.iv_back -> {
                finish()
            }
        }
        super.onClick(v)
    }

}
