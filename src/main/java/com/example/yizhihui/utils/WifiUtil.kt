/*
 * Singleton that joins a given Wi-Fi network; init must run first, or changeToWifi returns false.
 */
package com.example.yizhihui.utils

import android.content.Context
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager

//切换手机连接的wifi
class WifiUtil private constructor() {
    private var wifiManager: WifiManager? = null

    fun init(context: Context) {
        wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    }

    fun changeToWifi(ssid: String, pwd: String): Boolean {
        val manager = wifiManager ?: return false
        if (!manager.isWifiEnabled) {
            manager.isWifiEnabled = true
        }
        val config = WifiConfiguration()
        // WifiConfiguration expects the SSID and the key in double quotes.
        config.SSID = "\"" + ssid + "\""
        // An empty password configures an open network with no key management.
        if (pwd.isEmpty()) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
        } else {
            config.preSharedKey = "\"" + pwd + "\""
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
        }
        val netId = manager.addNetwork(config)
        // addNetwork returns -1 on failure; enableNetwork with true also disables the other
        // configured networks.
        return netId != -1 && manager.enableNetwork(netId, true)
    }

    companion object {
        private val ins = WifiUtil()

        fun getIns(): WifiUtil {
            return ins
        }
    }
}
