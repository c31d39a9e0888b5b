/*
 * Fuel callback for a gateway delete request. A 200 response is read as JSON. If retVal is "1",
 * the entry for activity.curGatewayId is removed from GlobalValues.deviceInfo and a success alert
 * is shown. Any other retVal sends errMsg to the shared error handler, and a non-200 status goes
 * to showResponseMsg.
 */
package com.example.yizhihui.function.profile

import com.example.yizhihui.extension.GlobalValues
import com.github.kittinunf.fuel.android.core.Json
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import org.jetbrains.anko.alert
import org.jetbrains.anko.yesButton

class DelGatewayResponse(val activity: ProfileDeviceGatewayActivity): (Request, Response, Result<ByteArray, FuelError>) -> Unit
{
    override fun invoke(req : Request, resp : Response, result : Result<ByteArray, FuelError>)
    {
        if(resp.statusCode == 200)
        {
            val data = Json(String(resp.data)).obj()

            val retVal = data.getString("retVal")
            if(retVal == "1")
            {
                GlobalValues.deviceInfo?.let {
                    // Iterates a copy of the keys, so removing the entry does not change the set
                    // being walked; the loop stops at the first match.
                    for(item in it.keys.toMutableSet())
                    {
                        if(item == activity.curGatewayId)
                        {
                            GlobalValues.deviceInfo?.remove(activity.curGatewayId)
                            break
                        }
                    }
                    // The alert is inside the let, so no alert appears when deviceInfo is null.
                    activity.alert("花盒删除成功", ""){
                        yesButton {}
                    }.show()
                }
            }
            else
            {
                val errMsg = data.getString("errMsg")
                // Uses the method name of stack frame 2 as the prefix of the error text.
                Thread.currentThread().stackTrace[2].apply {
                    GlobalValues.handleErrMsg(retVal, "${methodName}:$errMsg", activity)
                }
            }
        }
        else
        {
            GlobalValues.showResponseMsg(resp, activity)
        }
    }
}
