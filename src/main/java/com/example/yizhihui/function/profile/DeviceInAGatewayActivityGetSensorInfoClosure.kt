/*
 * Handles the HTTP response of the sensor-list request for DeviceInAGatewayActivity. A non-200
 * status goes to GlobalValues.showResponseMsg. Otherwise retVal picks the path: 1 appends each
 * sensor to the shared static list and refreshes the activity, 2 handles an expired login, and any
 * other value toasts errMsg. The progress dialog is dismissed only on the 200 path, and isHttpOK,
 * shared with the caller, is set true only after a list parse succeeds.
 */
package com.example.yizhihui.function.profile

import android.support.v7.app.AlertDialog
import android.util.Log
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result

import java.util.concurrent.atomic.AtomicReference

import org.json.JSONObject

@Suppress("NAME_SHADOWING")
internal class DeviceInAGatewayActivityGetSensorInfoClosure(internal val activity: DeviceInAGatewayActivity, private val isHttpOK: AtomicReference<Boolean?>) : (Request, Response, Result<ByteArray, FuelError>) -> Unit {

    override fun invoke(request: Request, response: Response, result: Result<ByteArray, FuelError>) {
        if (response.statusCode != 200) {
            GlobalValues.showResponseMsg(response, activity)
        } else {
            var str = String(response.data)
            val jsonObj = JSONObject(str)
            when(jsonObj.getString("retVal")) {
                "1" -> {
                    // resultMsg holds a JSON array as a string; each element is parsed again with
                    // org.json, and getString throws if any of the nine keys is missing.
                    val array = JSON.parseArray(jsonObj.getString("resultMsg"))
                    for (i in 0 .. array.size-1) {
                        val result = array[i].toString()
                        val jsonObj2 = JSONObject(result)
                        val sId = jsonObj2.getString("sensorID")
                        val sName = jsonObj2.getString("sensorName")
                        val sNote = jsonObj2.getString("sensorNote")
                        val sQ = jsonObj2.getString("sensorQ")
                        val sT = jsonObj2.getString("sensorT")
                        val sL = jsonObj2.getString("sensorL")
                        val sM = jsonObj2.getString("sensorM")
                        val sB = jsonObj2.getString("sensorBinding")
                        val sImage = jsonObj2.getString("sensorImage")
                        // Fields are joined with '+' in this fixed order; the item-click handler
                        // splits on '+', and BindClickListener takes index 0 as the sensor ID.
                        val info = "$sId+$sName+$sNote+$sQ+$sT+$sL+$sM+$sB+$sImage"
                        Log.d(activity.TAG, "id:name:note:q:t:l:m=$sId:$sName:$sNote:$sQ:$sT:$sL:$sM")
                        // Entries are appended to whatever the list already holds; nothing here
                        // clears it.
                        DeviceInAGatewayActivity.list!!.add(info)
                    }

                    isHttpOK.set(true)
                    // The first success builds the view and starts the TimeCount timer once. Later
                    // responses rebuild the view only when the list size changed: a previous size
                    // of 3 and a new size of 5 triggers initView, while 5 and 5 does not.
                    if (activity.bIsFirst) {
                        activity.bIsFirst = false
                        activity.initView()
                        activity.TimeCount(activity.TIMEOUT_MAX, activity.TIMEOUT).start()
                    } else if (activity.mPreListSize != DeviceInAGatewayActivity.list?.size){
                        activity.initView()
                    }
                    // Stored so that the next response can compare against it.
                    activity.mPreListSize = DeviceInAGatewayActivity.list?.size!!
                }
                "2" -> {
                    // Only this exact errMsg resets the login state; any other retVal 2 message
                    // shows nothing.
                    if (jsonObj.getString("errMsg") == activity.getString(R.string.user_login_expired)) {
                        GlobalValues.bHasLogined = false
                        GlobalValues.userLoginToken = ""
                        val builder = AlertDialog.Builder(activity)
                        builder.setMessage(activity.getString(R.string.user_login_other_device))
                        // The dialog is not cancelable, so the user must pick a button; the
                        // positive one opens the login screen through LoginClickListener.
                        builder.setCancelable(false)
                        builder.setPositiveButton(
                                "确定",
                                LoginClickListener(
                                        this
                                )
                        )
                        builder.setNegativeButton("取消", CancelClickListener)
                        builder.show()
                    }
                }
                else -> {
                    var errMsg = jsonObj.getString("errMsg")
                    Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show()
                }
            }
            activity.progress!!.dismiss()
        }
    }
}
