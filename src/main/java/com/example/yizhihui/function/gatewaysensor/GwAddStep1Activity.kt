/*
 * Collects the Wi-Fi name and password for device setup. onCreate reads the network the phone is
 * on now and fills the name field with it. onClick checks the field, then starts
 * GwAddStep3Activity with the typed values plus the remembered current network.
 */
package com.example.yizhihui.function.gatewaysensor

import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.example.yizhihui.R
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.main.DeleteActivityApplication
import com.example.yizhihui.utils.ToastShow

/**
 * 添加花盒 1/2: 填写家里 Wi-Fi 的名称和密码，然后到 GwAddStep3Activity 给花盒配网
 */
class GwAddStep1Activity : ToolBarActivity() {
    private var mSsid = ""  // 手机当前连接的 Wi-Fi，配网后切回它
    /**
     * BSSID of the phone's current network; stays empty when no connection was found.
     */
    private var mBssid = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_gw_add_step1)
        super.onCreate(savedInstanceState)
        setTitle("添加花盒 1/2")
        val info = (applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo
        if (info?.bssid != null) {
            // The platform wraps a UTF-8 SSID in double quotes; removeSurrounding strips them only
            // when both ends carry one.
            mSsid = info.ssid.removeSurrounding("\"")
            mBssid = info.bssid
        }
        findViewById<EditText>(R.id.edt_wifi_ssid).setText(mSsid)
        findViewById<Button>(R.id.btn_next_step).setOnClickListener(this)
        DeleteActivityApplication.addActivity(this)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id != R.id.btn_next_step) return
        val ssid = findViewById<EditText>(R.id.edt_wifi_ssid).text.toString().trim()
        if (ssid.isEmpty()) {
            ToastShow.showToastDlg("请输入Wi-Fi名称", this)
            return
        }
        val intent = Intent(this, GwAddStep3Activity::class.java)
        // Example: the phone is on Home and the user types Office, so this extra is Home and
        // wifi_ssid_edit is Office; with no connection both carry the typed name.
        intent.putExtra("wifi_ssid_edit_not", if (mSsid.isEmpty()) ssid else mSsid)
        intent.putExtra("wifi_ssid_edit", ssid)
        intent.putExtra("wifi_pwd_edit", findViewById<EditText>(R.id.edt_wifi_pwd).text.toString())
        intent.putExtra("wifi_bssid", mBssid)
        startActivity(intent)
    }
}
