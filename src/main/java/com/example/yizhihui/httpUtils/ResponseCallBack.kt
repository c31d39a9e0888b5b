/*
 * Receives a request's outcome: onSuccess with the resultMsg text, or onFail with a code and a
 * message.
 */
package com.example.yizhihui.httpUtils

interface ResponseCallBack {
    fun onSuccess(response: String)
    fun onFail(code: Int, errorMessage: String)
}
