/*
 * Builds the form-encoded request body. operationCode comes first, followed by each pair from
 * parseParamToList with its value URL-encoded as UTF-8. A copy with the token masked is logged.
 */
package com.example.yizhihui.httpUtils

import android.text.TextUtils
import android.util.Log
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class ParameterUtils {

    companion object {
        @Throws(UnsupportedEncodingException::class)
        fun parameterToStringBody(param: BaseParameter): String {
            val body = StringBuilder()
            val fieldNameValuePair = param.parseParamToList()
            // Example: DeleteUserAddressParam with id "5" and login id "u1" gives
            // operationCode=DeleteUserAddress&id=5&userId=u1, in whatever order the fields arrive.
            body.append("operationCode=${param.apiName}")
            if (fieldNameValuePair.size>0){
                body.append("&")
                for (i in fieldNameValuePair.indices) {
                    // Pairs with an empty value are left out, so empty-string defaults are never
                    // sent.
                    if (!TextUtils.isEmpty(fieldNameValuePair[i].getValue())){
                        body.append("${fieldNameValuePair[i].getName()}=${URLEncoder.encode(fieldNameValuePair[i].getValue(), "UTF-8")}")
                    }
                    if (i < fieldNameValuePair.size-1){
                        body.append("&")
                    }
                }
            }
            //日志中隐藏userToken
            Log.e("httpParameter", body.toString().replace(Regex("userToken=[^&]*"), "userToken=***"))
            return body.toString()
        }
    }


}
