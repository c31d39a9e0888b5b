/*
 * Callback for the sensor-info HTTP GET that fills ProfileDeviceActivity's list and rebuilds its
 * views. A non-200 status dismisses the progress dialog and hands the response to
 * GlobalValues.showResponseMsg. Otherwise retVal picks the path. On "1", each resultMsg element
 * becomes one delimited string in activity.list. On "2", login state may be cleared. Both of these
 * paths then call initUI and initView. Other codes go to GlobalValues.handleErrMsg, and every path
 * past the status check ends by dismissing the progress dialog.
 */
package com.example.yizhihui.function.profile

import android.content.Intent
import android.support.v7.app.AlertDialog
import android.util.Log

import com.alibaba.fastjson.JSON
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.loginregister.LoginByMobileActivity
import com.github.kittinunf.fuel.android.core.Json
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result

import org.json.JSONObject

/**
 * Http Get 请求，获取传感器信息，响应后的回调函数
 */
class SensorInfoResponse(
    private val activity: ProfileDeviceActivity
) : (Request, Response, Result<ByteArray, FuelError>) -> Unit {
    override fun invoke(request: Request, response: Response, result: Result<ByteArray, FuelError>) {
        if (response.statusCode != 200) {
            activity.progress!!.dismiss()
            GlobalValues.showResponseMsg(response, activity)
            return
        }

        // jsonObject provides resultMsg and errMsg, while responseBody provides only retVal. A
        // body that is not a JSON object throws before any branch runs.
        val jsonObject = JSONObject(String(response.data))
        val responseBody = Json(String(response.data)).obj()
        val retValue = responseBody.getString("retVal")
        when (retValue) {
            "1" -> {
                val array = JSON.parseArray(jsonObject.getString("resultMsg"))
                Log.i(activity.TAG, "getSensorInfo: $array")
                // A null array adds nothing, but the views are still rebuilt. Entries are appended
                // to whatever list already holds, since nothing here clears it.
                if (array != null) {
                    for (i in 0 until array.size) {
                        val object1 = JSONObject(array[i].toString())
                        val device =
                            object1.getString("sensorID") + "\u0001" +
                                    object1.getString("sensorName") + "\u0001" +
                                    object1.getString("sensorNote") + "\u0001" +
                                    object1.getString("sensorQ") + "\u0001" +
                                    object1.getString("sensorT") + "\u0001" +
                                    object1.getString("sensorL") + "\u0001" +
                                    object1.getString("sensorM") + "\u0001" +
                                    object1.getString("sensorBinding") + "\u0001" +
                                    object1.getString("sensorImage") + "\u0001" +
                                    object1.getString("sensorUnbindTime") + "\u0001" +
                                    object1.getString("sensorStatus") + "\u0001" +
                                    object1.optString("sensorF")    //add sensorF
                        activity.list!!.add(device)
                    }
                }

                // The dialog is dismissed here before initUI, and again after the when block.
                activity.progress!!.dismiss()
                activity.initUI()
                activity.initView()
            }
            "2" -> {
                val errMsg = jsonObject.getString("errMsg")
                // Only the user_login_expired message clears the login flag and token and shows
                // the non-cancelable prompt. The views are rebuilt either way.
                if (errMsg == activity.getString(R.string.user_login_expired)) {
                    GlobalValues.bHasLogined = false
                    GlobalValues.userLoginToken = ""

                    val tipAlert = AlertDialog.Builder(activity)
                    tipAlert.setMessage(activity.getString(R.string.user_login_other_device))
                    tipAlert.setCancelable(false)   //设置AlertDialog不可以点空白区域取消
                    // Confirming opens LoginByMobileActivity with request code 1; the negative
                    // button only closes the dialog.
                    tipAlert.setPositiveButton("确定") { _, _ ->
                        val intent = Intent(activity.activity, LoginByMobileActivity::class.java)
                        activity.startActivityForResult(intent, 1)
                    }
                    tipAlert.setNegativeButton("取消") { _, _ -> }
                    tipAlert.show()
                }

                activity.initUI()
                activity.initView()
            }
            else -> {
                val message = Json(String(response.data)).obj().getString("errMsg")
                // The method name from stack frame 2 prefixes the server's errMsg before
                // handleErrMsg receives it along with retVal.
                val sf = Thread.currentThread().stackTrace[2]
                val funcName = sf.methodName
                GlobalValues.handleErrMsg(retValue, "$funcName:$message", activity)
            }
        }

        // Reached after every branch of the when, so on the "1" path the dialog is dismissed a
        // second time.
        activity.progress!!.dismiss()
    }
}
