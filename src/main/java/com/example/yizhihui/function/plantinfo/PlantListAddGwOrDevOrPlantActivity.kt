/*
 * Shows an add-device menu of three rows and sends each tap to another screen. onCreate inflates
 * the layout, wires the rows to the inherited onClick and registers the activity with
 * DeleteActivityApplication; onClick then dispatches by view id. The gateway row checks login
 * state and whether a gateway id from hardware is already known before choosing where to go.
 */
package com.example.yizhihui.function.plantinfo

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.gatewaysensor.AddPlantOrSensor
import com.example.yizhihui.function.gatewaysensor.GwAddReadyBeginActivity
import com.example.yizhihui.function.loginregister.LoginByMobileActivity
import com.example.yizhihui.function.main.DeleteActivityApplication
import com.example.yizhihui.function.profile.DeviceInAGatewayActivity

class PlantListAddGwOrDevOrPlantActivity : ToolBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before the base onCreate runs, so the rows exist by the time
        // initViewAndEvent looks them up.
        setContentView(R.layout.activity_plant_list_add_gw_or_dev_or_plant)
        super.onCreate(savedInstanceState)
        title = "添加设备"

        initViewAndEvent()
        DeleteActivityApplication.addActivity(this)
    }

    private fun initViewAndEvent() {
        findViewById<LinearLayout>(R.id.line_add_gw).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.line_add_dev).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.line_add_plant).setOnClickListener(this)
    }

    /**
     * 添加网关
     */
    private fun imgAddGateway() {
        // There are three outcomes: not logged in opens the login screen; logged in with an empty
        // gwIdFromHardware starts gateway setup; logged in with a stored id opens
        // DeviceInAGatewayActivity.
        if (GlobalValues.bHasLogined) {
            if (GlobalValues.gwIdFromHardware == "") {
                startActivity(Intent(this, GwAddReadyBeginActivity::class.java))
            } else {
                startActivity(Intent(this, DeviceInAGatewayActivity::class.java))
            }
        } else {
            startActivity(Intent(this, LoginByMobileActivity::class.java))
        }
    }

    /**
     * 添加设备
     */
    private fun imgAddDevice() {
        startActivity(Intent(this, DeviceInAGatewayActivity::class.java))
    }

    /**
     * 添加植物
     */
    private fun imgAddPlant() {
        val intent = Intent(this, PlantListItemDetailReplacePlantActivity::class.java)
        intent.putExtra("type", 1)
        startActivity(intent)
    }

    /**
     * 添加植物或者传感器
     */
    private fun imgAddPlantOrSensor() {
        startActivity(Intent(this, AddPlantOrSensor::class.java))
    }

    override fun onClick(v: View) {
        // The base handler runs first. The device row and the plant row then both open the same
        // AddPlantOrSensor screen.
        super.onClick(v)
        when (v.id) {
            R.id.line_add_gw -> imgAddGateway()
            R.id.line_add_dev, R.id.line_add_plant -> imgAddPlantOrSensor()
        }
    }
}
