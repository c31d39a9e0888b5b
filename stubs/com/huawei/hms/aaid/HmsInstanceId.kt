// Stands in for Huawei push's HmsInstanceId (com.huawei.hms.aaid): the push token of this app on this device,
// derived from the app id and the device's ANDROID_ID; like the real one it fails when no app id is configured.
package com.huawei.hms.aaid

import android.content.Context
import android.provider.Settings
import java.security.MessageDigest

class HmsInstanceId private constructor(private val context: Context) {

    fun getToken(appId: String?, scope: String): String {
        if (appId.isNullOrEmpty()) throw IllegalStateException("HMS push: no app id configured")
        val device = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        val digest = MessageDigest.getInstance("SHA-256").digest("$appId/$scope/$device".toByteArray())
        return digest.joinToString("") { "%02x".format(it) }
    }

    companion object {
        fun getInstance(context: Context) = HmsInstanceId(context.applicationContext)
    }
}
