/*
 * Offers a choice between adding a plant and adding a sensor, with the title set to a fixed text
 * after the toolbar base's onCreate runs. It uses the same gateway lookup as the gateway-or-sensor
 * screen: when GlobalValues has no hardware gateway id, a GetGwInfo POST is sent, and its
 * asynchronous callback stores the server id, hardware id and unbound sensor count in
 * GlobalValues. The sensor option is allowed only once that shared hardware id is non-empty. The
 * plant option always opens PlantListItemDetailReplacePlantActivity, with no gateway check.
 */
package com.example.yizhihui.function.gatewaysensor

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.alibaba.fastjson.JSON
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.main.DeleteActivityApplication
import com.example.yizhihui.function.plantinfo.PlantListItemDetailReplacePlantActivity
import com.example.yizhihui.utils.ToastShow
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import java.net.URLEncoder
import org.json.JSONObject

class AddPlantOrSensor: ToolBarActivity() {

    private val  TAG:String = "AddPlantOrSensor"

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_add_plant_or_sensor)
        super.onCreate(savedInstanceState)
        // The title is assigned after super.onCreate, so this value is the one in effect when the
        // screen shows.
        title = "添加植物"
        findViewById<LinearLayout>(R.id.line_add_sensor).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.line_add_plant).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        DeleteActivityApplication.addActivity(this@AddPlantOrSensor)
        if (GlobalValues.gwIdFromHardware.isEmpty()) {
            getGatewayID()
        }
    }

    /**
     * This variant is private, so only onCreate triggers it. The body carries the operation code
     * and the UTF-8 URL-encoded user id and token. Any state change happens in the callback, not
     * before this method returns.
     */
    private fun getGatewayID() {
        try {
            val url = GlobalValues.URL_PATH
            Fuel.post(url)
                    .body("operationCode=GetGwInfo&"+"userId=" + URLEncoder.encode(GlobalValues.userLoginId,"UTF-8") + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken,"UTF-8"))
                    .response { request, response, result ->
                        if (response.statusCode == 200) {
                            val resJson = Json(String(response.data))
                            val retVal = resJson.obj().getString("retVal")
                            // Only retVal "1" reads resultMsg. Any other code goes to
                            // handleErrMsg, and the shared ids keep their previous values.
                            if (retVal == "1") {
                                val gwList = JSON.parseArray(resJson.obj().getString("resultMsg"))
                                if (gwList != null && gwList.size > 0) {
                                    val gwSize = gwList.size
                                    // Later entries overwrite earlier ones. For a list of three
                                    // gateways, GlobalValues ends up holding only the third
                                    // entry's fields.
                                    for (i in 0 until gwSize) {
                                        val gatewayObj = JSONObject(gwList.get(i).toString())
                                        val gwServerId = gatewayObj.getString("gwServerId")
                                        GlobalValues.gwIdFromServer = gwServerId
                                        val gwHardwareId = gatewayObj.getString("gwHardwareId")
                                        GlobalValues.gwIdFromHardware = gwHardwareId
                                        val unbindPlantSensorSize = gatewayObj.getString("unbindPlantSensorSize")
                                        GlobalValues.unbindPlantSensorSize = unbindPlantSensorSize
                                    }
                                }
                            } else {
                                val errMsg = resJson.obj().getString("errMsg")
                                // prefix the message with the calling method's name
                                GlobalValues.handleErrMsg(retVal,Thread.currentThread().stackTrace[2].methodName + ":" + errMsg,this)
                            }

                        } else {
                            // Non-200 responses skip parsing and are reported through
                            // GlobalValues.showResponseMsg.
                            GlobalValues.showResponseMsg(response,this)
                        }
                    }
        } catch (e: Exception) {
            val errMsg = e.message
        } finally {

        }

    }

    /**
     * The check reads the shared id at tap time. A tap made before the lookup response has been
     * handled gets the toast, even if a gateway exists.
     */
    private fun addSensor() {
        if (GlobalValues.gwIdFromHardware.isEmpty()) {
            Log.v(TAG,"gateway id = " + GlobalValues.gwIdFromHardware)
            ToastShow.showToastDlg("请先添加花盒",this)
        } else {
            val intent = Intent(this, AddSensorTipMsgActivity::class.java)
            startActivity(intent)
        }
    }

    private fun addPlantOnly() {
       val intent = Intent(this, PlantListItemDetailReplacePlantActivity::class.java)
        // The extra "type" = 1 is the only thing that distinguishes this launch of
        // PlantListItemDetailReplacePlantActivity.
        intent.putExtra("type", 1)
        startActivity(intent)
    }

    /**
     * super.onClick is called after the matching branch for every view, including after finish()
     * on the back icon.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.line_add_plant -> {
                addPlantOnly()
            }
            R.id.line_add_sensor -> {
                addSensor()
            }
            R.id.iv_back -> {
                finish()
            }
        }
        super.onClick(v)
    }

}
