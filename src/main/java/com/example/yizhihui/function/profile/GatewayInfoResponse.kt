/*
 * Callback for the gateway-info HTTP GET that updates ProfileDeviceActivity from the JSON reply. A
 * non-200 status goes to GlobalValues.showResponseMsg. Otherwise retVal chooses the path. On "1",
 * the resultMsg array sets the gateway ids in GlobalValues and fills the gateway name and status
 * views, then the activity is asked for sensor info and the shared progress flag is set. On "2", a
 * login-expired message clears login state and offers the login screen. Any other code goes to
 * GlobalValues.handleErrMsg.
 */
package com.example.yizhihui.function.profile

import android.content.Intent
import android.support.v7.app.AlertDialog
import android.util.Log
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.loginregister.LoginByMobileActivity
import com.github.kittinunf.fuel.android.core.Json
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result

import kotlin.jvm.internal.Ref

import org.json.JSONObject

/**
 * Http Get 请求，获取网关信息，响应后的回调函数
 */
class GatewayInfoResponse(
    private val activity: ProfileDeviceActivity,
    private val isProgressDismissed: Ref.BooleanRef
) : (Request, Response, Result<ByteArray, FuelError>) -> Unit {
    override fun invoke(request: Request, response: Response, result: Result<ByteArray, FuelError>) {
        // A non-200 reply returns here, before the progress dialog is dismissed or
        // isProgressDismissed is set.
        if (response.statusCode != 200) {
            GlobalValues.showResponseMsg(response, activity)
            return
        }

        // The body is parsed twice: jsonObject supplies resultMsg and errMsg, while responseBody
        // only supplies retVal. A body that is not a JSON object throws here, before any branch
        // runs.
        val jsonObject = JSONObject(String(response.data))
        val responseBody = Json(String(response.data)).obj()
        val retValue = responseBody.getString("retVal")
        when (retValue) {
            "1" -> {
                val array = JSON.parseArray(jsonObject.getString("resultMsg"))
                Log.i(activity.TAG, "initGatewayInfo: resultMsg = $array")
                // An empty array clears both gateway ids to empty strings before initUI. A null
                // array skips both branches and only reaches the dismissal below.
                if (array != null && array.size == 0) {
                    GlobalValues.gwIdFromServer = ""
                    GlobalValues.gwIdFromHardware = ""
                    activity.initUI()
                } else if (array != null && array.size > 0) {
                    // Each element overwrites the same two globals and the same two views. With
                    // two gateways, the second one's ids, name and status are what remain.
                    for (i in 0 until array.size) {
                        val object1 = JSONObject(array[i].toString())
                        val gatewayServerId = object1.getString("gwServerId")
                        GlobalValues.gwIdFromServer = gatewayServerId
                        val gatewayHardwareId = object1.getString("gwHardwareId")
                        GlobalValues.gwIdFromHardware = gatewayHardwareId

                        val gwName = object1.getString("gwName")
                        gwName?.let {
                            // An empty gwName shows the default label 我的花盒 instead.
                            activity.findViewById<TextView>(R.id.text_gw_dev1).text =
                                    (if (it.isNotEmpty()) it else "我的花盒")
                        }

                        val gwStatus = object1.getString("gwStatus")
                        gwStatus?.let {
                            activity.findViewById<TextView>(R.id.text_gw1_status).text = it
                            //如果设备不在线，则显示红色"离线"
                            if (it == "offline") {
                                activity.findViewById<TextView>(R.id.text_gw1_status).setTextColor(
                                    activity.resources.getColor(R.color.red)
                                )
                            }
                        }
                    }
                    //http get gateway device info, if succeed then get sensor info
                    activity.getSensorInfo()
                }

                // Runs for every "1" reply, whether the array is empty, filled or null.
                // isProgressDismissed is a Ref.BooleanRef shared with whoever built this callback,
                // so they see the flag after it returns.
                activity.progress!!.dismiss()
                isProgressDismissed.element = true
            }
            "2" -> {
                val errMsg = jsonObject.getString("errMsg")
                // Only an errMsg equal to the user_login_expired string resets login state. Any
                // other "2" message is ignored here.
                if (errMsg == activity.getString(R.string.user_login_expired)) {
                    GlobalValues.bHasLogined = false
                    GlobalValues.userLoginToken = ""

                    val tipAlert = AlertDialog.Builder(activity)
                    tipAlert.setMessage(activity.getString(R.string.user_login_other_device))
                    tipAlert.setCancelable(false)   //设置AlertDialog不可以点空白区域取消
                    // Confirming starts LoginByMobileActivity with request code 1; the negative
                    // button only closes the dialog.
                    tipAlert.setPositiveButton("确定") { _, _ ->
                        val intent = Intent(activity.activity, LoginByMobileActivity::class.java)
                        activity.startActivityForResult(intent, 1)
                    }
                    tipAlert.setNegativeButton("取消") { _, _ -> }
                    tipAlert.show()
                }
            }
            else -> {
                val message = Json(String(response.data)).obj().getString("errMsg")
                // Index 2 of the current thread's stack trace names a frame above this one. Its
                // method name prefixes the server message passed to handleErrMsg together with
                // retVal.
                val sf = Thread.currentThread().stackTrace[2]
                val funcName = sf.methodName
                GlobalValues.handleErrMsg(retValue, "$funcName:$message", activity)
            }
        }
    }
}
