/*
 * Handles the HTTP response to a plant-list request as a Fuel callback. A non-200 status ends any
 * pull-down refresh as failed, shows the server message and stops. Otherwise the retVal field of
 * the JSON body chooses the path. For "1", each plant object in resultMsg is flattened into one
 * '+'-joined string, the string is appended to HomeFragment.list, and then initView and initView2
 * rebuild the screen. For "4" with the expired-login message, the login state is cleared and a
 * login prompt is offered. Every other code goes to GlobalValues.handleErrMsg.
 */
package com.example.yizhihui.function.main

import android.support.v7.app.AlertDialog
import android.util.Log

import com.alibaba.fastjson.JSON
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.github.kittinunf.fuel.android.core.Json
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import org.json.JSONObject

/**
 * The fragment is public so LoginRedirectClickListener can reach it to start the login screen.
 */
class PlantListResponseHandler(val fragment: HomeFragment
) : (Request,Response,Result<ByteArray, FuelError>) -> Unit{
    override fun invoke(request: Request, response: Response, result: Result<ByteArray, FuelError>) {
        val statusCode = response.statusCode
        // The refresh flag and layout are reset only when the request came from a pull-down.
        // finishRefresh(false) ends the refresh animation as a failure.
        if(statusCode != 200){
            if(fragment.mIsPullDownRefresh){
                fragment.mIsPullDownRefresh = false
                fragment.view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayoutHualang).finishRefresh(false)
            }
        }
        // This second check on the same status returns early after showing the message, so no
        // parsing is done on a failed request.
        if (response.statusCode != 200) {
            GlobalValues.showResponseMsg(response, fragment.activity!!)
            return
        }
        // The body is parsed twice: with org.json for field access and with Fuel's Json for
        // retVal. A body that is not a JSON object throws in either parser.
        val body = JSONObject(String(response.data))
        val json = Json(String(response.data)).obj()
        val retVal = json.getString("retVal")
        when (retVal) {
            "1" -> {
                val resultMsgObj = body.getString("resultMsg")
                // resultMsg holds a JSON array as a string, parsed with fastjson. A null or empty
                // array skips the loop, but the views below are still rebuilt.
                val resultMsgJsonArray = JSON.parseArray(resultMsgObj)
                val frontLog = "getPlantList: "
                Log.i(HomeFragment.TAG, frontLog + resultMsgJsonArray)

                if (resultMsgJsonArray != null
                    && resultMsgJsonArray.size > 0
                ) {
                    for (i in resultMsgJsonArray.indices) {
                        // Each element is turned back into text and parsed with org.json.
                        // getString throws on any missing key, but fertilizer uses optString and
                        // becomes an empty string when absent.
                        val contentObj = JSONObject(resultMsgJsonArray[i].toString())
                        val id = contentObj.getString("id")
                        // htmlToString is applied only to name, note and alias; every other value
                        // is stored as received.
                        val name = GlobalValues.htmlToString(contentObj.getString("name"))
                        val bitmap = contentObj.getString("bitmap")
                        val note = GlobalValues.htmlToString(contentObj.getString("note"))
                        val temperature = contentObj.getString("temperature")
                        val light = contentObj.getString("light")
                        val moisture = contentObj.getString("moisture")
                        val voltage = contentObj.getString("voltage")
                        val fertilizer = contentObj.optString("fertilizer")
                        val waterCycle = contentObj.getString("waterCycle")
                        val fertilizerCycle = contentObj.getString("fertilizerCycle")
                        val bAddCyclePlan = contentObj.getString("bAddCyclePlan")
                        val bPlantHasSensor = contentObj.getString("bPlantHasSensor")
                        val bTemperWarning = contentObj.getString("bTemperWarning")
                        val bLightWarning = contentObj.getString("bLightWarning")
                        val bMoistureWarning = contentObj.getString("bMoistureWarning")
                        val bCycleWarning = contentObj.getString("bCycleWarning")
                        val sevenDayPlan = contentObj.getString("sevenDayPlan")
                        val sensorStatus = contentObj.getString("sensorStatus")
                        val growStatus = contentObj.getString("growStatus")
                        val alias = GlobalValues.htmlToString(contentObj.getString("alias"))

                        // All plant fields joined with '+' into one list entry
                        val content = (id + "+" + name + "+" + bitmap + "+" + note
                                + "+" + temperature + "+" + light + "+" + moisture
                                + "+" + voltage + "+" + waterCycle + "+" + fertilizerCycle + "+" + bAddCyclePlan
                                + "+" + bPlantHasSensor + "+" + bTemperWarning + "+" + bLightWarning
                                + "+" + bMoistureWarning + "+" + bCycleWarning + "+" + sevenDayPlan
                                + "+" + sensorStatus + "+" + growStatus + "+" + alias
                                + "+" + contentObj.getString("tLowValue") + "+" + contentObj.getString("tHighValue")
                                + "+" + contentObj.getString("mSpringValue") + "+" + contentObj.getString("mSummerValue")
                                + "+" + contentObj.getString("mAutumnValue") + "+" + contentObj.getString("mWinterValue")
                                + "+" + contentObj.getString("lSpringValue") + "+" + contentObj.getString("lSummerValue")
                                + "+" + contentObj.getString("lAutumnValue") + "+" + contentObj.getString("lWinterValue")
                                + "+" + fertilizer
                                + "+" + contentObj.getString("time"))

                        // Each entry joins 32 values in a fixed order, with id first and time
                        // last, and fertilizer placed after the four light values. No escaping is
                        // done, so a '+' inside a value adds an extra separator. Entries are
                        // appended without clearing the list first.
                        HomeFragment.list!!.add(content)
                    }
                }
                // Both init calls run even when no plant was added, so an empty result still
                // refreshes the screen.
                fragment.initView()
                fragment.initView2()

            }
            "4" -> {
                val errMessageJson = body.getString("errMsg")
                // Only the expired-login message from the string resources triggers a logout. Any
                // other retVal "4" message is dropped without notice.
                if (errMessageJson == fragment.getString(R.string.user_login_expired)) {
                    // The login flag and token are cleared before the dialog appears, so the user
                    // stays logged out even if they choose cancel.
                    GlobalValues.bHasLogined = false
                    GlobalValues.userLoginToken = ""
                    // When the fragment has no context, no dialog is shown, but the login state
                    // has already been cleared.
                    fragment.context?.let {
                        AlertDialog.Builder(it).apply {
                            setMessage(fragment.getString(R.string.user_login_other_device))
                            setCancelable(false)
                            // The dialog cannot be cancelled by touch or back. Confirm opens the
                            // login screen, and cancel only closes the dialog.
                            setPositiveButton("确定", LoginRedirectClickListener(this@PlantListResponseHandler))
                            setNegativeButton("取消", CancelClickListener)
                            show()
                        }
                    }
                }
            }
            else -> {
                val thread = Thread.currentThread()
                // This takes the frame at a fixed index in the current thread's stack; its method
                // name becomes the prefix of the message that is shown.
                val stackTraceElement = thread.stackTrace[2]
                // The body is parsed a third time here, and a body without errMsg throws.
                val errMsg = Json(String(response.data)).obj().getString("errMsg")
                val showMsg = stackTraceElement.methodName + ":" + errMsg
                GlobalValues.handleErrMsg(retVal, showMsg, fragment.activity!!)
            }
        }
    }


}
