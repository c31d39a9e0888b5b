/*
 * Manages Aliyun OSS access for uploads. getAliyunToken fetches STS credentials for this device
 * and stores them in GlobalValues. initOSSClient turns such credentials into a shared OSSClient,
 * built once and then only given new credentials. The token request must have succeeded before its
 * values are passed to initOSSClient, since the fields are only filled in the success callback.
 */
package com.example.yizhihui.utils

import android.app.Activity
import android.content.Context
import android.widget.Toast

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.example.yizhihui.bean.AliTokenBean
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.param.GetAliyunTokenParam
import com.google.gson.Gson

object AliyunUploadUtil {
    /**
     * A single client shared by every caller, created on the first initOSSClient call.
     */
    private lateinit var ossClient: OSSClient

    fun initOSSClient(context: Context, keyId: String, secretId: String, token: String): OSSClient {
        val credentialProvider: OSSCredentialProvider = OSSStsTokenCredentialProvider(keyId, secretId, token)
        val conf = ClientConfiguration()
        // These timeout, concurrency and retry settings only take effect when the client is first
        // built; later calls update just the credentials.
        conf.connectionTimeout = 15 * 1000
        conf.socketTimeout = 15 * 1000
        conf.maxConcurrentRequest = 5
        conf.maxErrorRetry = 2
        OSSLog.enableLog()
        // Reuse the existing client and only refresh its credentials
        if (::ossClient.isInitialized) {
            ossClient.updateCredentialProvider(credentialProvider)
        } else {
            // Uses the application context so the shared, long-lived client does not keep the
            // passed context alive.
            ossClient = OSSClient(context.applicationContext, AliyunOss.END_POINT, credentialProvider, conf)
        }
        return ossClient
    }

    /**
     * Asynchronous call that returns nothing; results appear in GlobalValues only once onSuccess
     * runs.
     */
    fun getAliyunToken(activity: Activity) {
        val tokenParam = GetAliyunTokenParam()
        tokenParam.deviceId = GlobalValues.gwIdFromHardware
        HttpRequest.httpGet(activity, tokenParam, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                val token = Gson().fromJson(response, AliTokenBean::class.java)
                token?.let {
                    // Each field is asserted non-null, so a response missing any one of them
                    // throws here and leaves the remaining fields unchanged.
                    GlobalValues.accessKeyId = it.accessKeyId!!
                    GlobalValues.accessSecret = it.accessKeySecret!!
                    GlobalValues.accessToken = it.securityToken!!
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                // On failure only a toast is shown, and GlobalValues keeps whatever credentials it
                // held before.
                Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show()
            }

        })
    }

}
