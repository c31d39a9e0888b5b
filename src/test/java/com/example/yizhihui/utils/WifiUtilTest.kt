/*
 * Checks that WifiUtil.changeToWifi, after init with the application context, turns Wi-Fi on and
 * saves a WPA-PSK network whose SSID and key are quoted.
 */
package com.example.yizhihui.utils

import android.content.Context
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WifiUtilTest {

    @Test
    fun phoneJoinsTheHomeWifiWithItsPassword() {
        val context = RuntimeEnvironment.getApplication()
        val wifi = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Wi-Fi starts off, so the last assertion shows that changeToWifi itself turned it on.
        wifi.isWifiEnabled = false

        WifiUtil.getIns().init(context)
        assertTrue(WifiUtil.getIns().changeToWifi("MyHome", "12345678"))

        // single fails unless exactly one saved network has that quoted SSID.
        val config = wifi.configuredNetworks.single { it.SSID == "\"MyHome\"" }
        assertEquals("\"12345678\"", config.preSharedKey)
        assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK))
        assertTrue(wifi.isWifiEnabled)
    }
}
