/*
 * Sends one request for a BaseParameter as a form-encoded POST to GlobalValues.URL_PATH, with the
 * body built by ParameterUtils, and maps the reply onto a ResponseCallBack. The reply is delivered
 * only while the calling Activity still exists and is neither finishing nor destroyed. Otherwise
 * it is dropped and no callback runs. A 200 reply is parsed as JSON, and its retVal decides
 * between success and failure.
 */
package com.example.yizhihui.httpUtils

import android.app.Activity
import com.example.yizhihui.extension.GlobalValues
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import org.json.JSONObject
import java.lang.ref.SoftReference

/**
 * The private constructor means the class is used only through its companion function.
 */
class HttpRequest private constructor() {

    companion object {
        fun httpGet(activity: Activity, param: BaseParameter, responseCallBack: ResponseCallBack) {
            // Holds the Activity softly so the pending request does not keep a strong reference to
            // it.
            val weakReference = SoftReference<Activity>(activity)
            try {
                Fuel.post(GlobalValues.URL_PATH)
                    .body(ParameterUtils.parameterToStringBody(param))
                    .response { request, response, result ->
                        if (weakReference.get() !=null && !weakReference.get()!!.isFinishing && !weakReference.get()!!.isDestroyed){
                            // Transport-level failure: the HTTP status (for example 500) and the
                            // raw body go to onFail.
                            if (response.statusCode != 200) {
                                responseCallBack.onFail(response.statusCode, String(response.data))
                            } else {
                                val retVal: String
                                val jsonObject: JSONObject
                                try {
                                    // A body that is not JSON or has no retVal ends in onFail with
                                    // status 200 and the raw text.
                                    retVal =Json(String(response.data)).obj().getString("retVal")
                                    jsonObject = JSONObject(String(response.data))
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    responseCallBack.onFail(response.statusCode, String(response.data))
                                    return@response
                                }
                                // Example: {"retVal":"1","resultMsg":"ok"} gives onSuccess("ok"),
                                // and {"retVal":"3","errMsg":"x"} gives onFail(3, "x"). A missing
                                // message key yields an empty string.
                                if (retVal != "1") {
                                    responseCallBack.onFail(Integer.parseInt(retVal), jsonObject.optString("errMsg"))
                                } else {
                                    responseCallBack.onSuccess(jsonObject.optString("resultMsg"))
                                }

                            }
                        }

                    }
            } catch (e: Exception) {
                // Errors while building the request, such as encoding the body, are only printed,
                // and no callback runs.
                e.printStackTrace()
            }
        }

    }
}
