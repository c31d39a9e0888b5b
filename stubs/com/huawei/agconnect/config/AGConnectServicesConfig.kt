// Stands in for Huawei AppGallery Connect's AGConnectServicesConfig (com.huawei.agconnect.config): reads a value,
// by its "a/b" path, from the app's assets/agconnect-services.json; null when the file or the value is missing.
package com.huawei.agconnect.config

import android.content.Context
import org.json.JSONObject

class AGConnectServicesConfig private constructor(private val json: JSONObject?) {

    fun getString(path: String): String? {
        var node: JSONObject = json ?: return null
        val keys = path.split('/')
        for (key in keys.dropLast(1)) node = node.optJSONObject(key) ?: return null
        return if (node.has(keys.last())) node.getString(keys.last()) else null
    }

    companion object {
        fun fromContext(context: Context): AGConnectServicesConfig {
            val json = try {
                context.assets.open("agconnect-services.json").use { JSONObject(it.reader().readText()) }
            } catch (e: Exception) {
                null
            }
            return AGConnectServicesConfig(json)
        }
    }
}
