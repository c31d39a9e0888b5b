/*
 * Robolectric tests for the device screens, run against the AppHost backend: listing and renaming
 * a bound box, the buy button with and without a store app installed, and adding a box by smart
 * config. Each test first seeds backend state through AppHost.call. It then builds activities,
 * clicks their views and builds each next screen from the Intent its shadow recorded. Last, it
 * queries the backend again to check what the screens sent. GlobalValues is shared static state,
 * so the test that sets gwIdFromHardware blanks it again as its last step.
 */
package com.example.yizhihui.gatewaysensor

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.example.yizhihui.AppHost
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.dialog.FlowerBoxChangNameDialog
import com.example.yizhihui.function.flowergallery.AddEquipmentAct
import com.example.yizhihui.function.gatewaysensor.GwAddStep1Activity
import com.example.yizhihui.function.gatewaysensor.GwAddStep3Activity
import com.example.yizhihui.function.profile.FlowerBoxOperationAct
import com.example.yizhihui.function.profile.MyDeviceAct
import device.FlowerBoxDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowScanResult
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DeviceJobsTest {

    /**
     * A getter, so each read returns the application of the test that is running now.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * loggedIn returns a pair, and only its second element is kept here. The later calls pass it
     * as userToken.
     */
    private fun logIn(phone: String) = AppHost.loggedIn(phone).second

    /** A box as the device reports it, bound to the user, with one stick. */
    private fun boxOf(userId: String, token: String, hw: String) {
        // Three calls, in this order: report the box for the user, report one stick whose id is
        // the hardware id plus "01", then match user and box with the token. For example, hw
        // "0A0000030001" gives the stick "0A000003000101".
        AppHost.call("GatewayReport", "gatewayId" to hw, "userId" to userId)
        AppHost.call("SensorReport", "gatewayId" to hw, "sensorId" to "${hw}01", "temper" to "21.5", "moisture" to "40", "light" to "900")
        AppHost.call("IsUserGatewayMatched", "userId" to userId, "userToken" to token, "gatewayId" to hw)
    }

    private fun texts(v: View): List<String> {
        // Lays the tree out 1080 px wide and at most 5000 px high. Lists that create their rows
        // during layout then have children to walk.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST))
        v.layout(0, 0, 1080, v.measuredHeight)
        // Depth-first. A TextView, which includes subclasses such as EditText and Button, gives
        // its text and is not searched further. Views that are neither a TextView nor a group give
        // nothing.
        fun walk(x: View): List<String> = when (x) {
            is TextView -> listOf(x.text.toString())
            is ViewGroup -> (0 until x.childCount).flatMap { walk(x.getChildAt(it)) }
            else -> emptyList()
        }
        return walk(v)
    }

    // J20
    @Test
    fun myDevicesListsTheBoxAndItsStickThenRenameTheBox() {
        val token = logIn("13800030001")
        val hw = "0A0000030001"
        boxOf(GlobalValues.userLoginId, token, hw)

        val act = Robolectric.buildActivity(MyDeviceAct::class.java).setup().get()
        val root = act.findViewById<View>(android.R.id.content)
        // Lays out and reads again on each check until the stick row shows "花棒" followed by the
        // stick id.
        AppHost.idleUntil { texts(root).contains("花棒${hw}01") }
        // The box name is read from the backend rather than written into the test, because the
        // backend assigns it when the box is bound.
        val boxName = AppHost.call("GetGwInfo", "userId" to GlobalValues.userLoginId, "userToken" to token)
            .getJSONArray("resultMsg").getJSONObject(0).getString("gwName")
        assertTrue(texts(root).contains(boxName))

        // Robolectric only records the Intent from this click. The test builds
        // FlowerBoxOperationAct from it by hand.
        act.findViewById<View>(R.id.root).performClick()
        val opIntent = shadowOf(act).nextStartedActivity
        assertEquals(FlowerBoxOperationAct::class.java.name, opIntent.component!!.className)
        val op = Robolectric.buildActivity(FlowerBoxOperationAct::class.java, opIntent).setup().get()
        op.findViewById<View>(R.id.btnChangeName).performClick()
        // Runs pending main-looper work so the rename dialog fragment is attached before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails if there is no rename dialog or more than one.
        val dialog = op.supportFragmentManager.fragments.filterIsInstance<FlowerBoxChangNameDialog>().single()
        dialog.view!!.findViewById<EditText>(R.id.edtName).setText("阳台花盒")
        dialog.view!!.findViewById<View>(R.id.btnConfirm).performClick()
        // The operation screen finishes once the rename request has returned, so this wait comes
        // before the backend check.
        AppHost.idleUntil { op.isFinishing }

        val boxes = AppHost.call("GetGwInfo", "userId" to GlobalValues.userLoginId, "userToken" to token).getJSONArray("resultMsg")
        assertEquals("阳台花盒", boxes.getJSONObject(0).getString("gwName"))
    }

    // J23
    @Test
    fun buyADeviceOpensTaobaoOrSaysItIsMissing() {
        // The property is read and its value discarded, so whatever its getter sets up happens
        // before the activity is built.
        AppHost.backend
        // Set before the activity is created, so the screen is built with this box id in place.
        GlobalValues.gwIdFromHardware = "0A0000030003"
        val act = Robolectric.buildActivity(AddEquipmentAct::class.java).setup().get()
        act.findViewById<View>(R.id.btnBuyEquipment).performClick()
        // No store package is installed yet, so the first click only shows this toast.
        assertEquals("您未安装淘宝客户端！", ShadowToast.getTextOfLatestToast())

        // Registering this package name in the shadow package manager makes the second click take
        // the other branch and start a VIEW Intent.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "com.taobao.taobao" })
        act.findViewById<View>(R.id.btnBuyEquipment).performClick()
        val shop = shadowOf(act).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, shop.action)
        // Only the start of the item page URL is checked, so any query string after it may vary.
        assertTrue(shop.dataString!!.startsWith("https://item.taobao.com/item.htm"))
        GlobalValues.gwIdFromHardware = ""
    }

    // J21
    @Test
    fun addFlowerBoxBySmartConfigThenItIsBound() {
        val token = logIn("13800030002")
        // A fake box that the smart-config exchange talks to. Its port, ssid, password and bssid
        // are read back later in the test.
        val box = FlowerBoxDevice(0, "0A0000030002", 1, "http://app.plantcare.example/mobile.ashx", 60_000).start()
        // Set as system properties before the activities are built, so the smart-config code picks
        // up the fake box's port.
        System.setProperty("esptouch.port", box.port.toString())
        System.setProperty("esptouch.listenPort", "0")
        val wifi = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // The shadow connection supplies SSID "MyHome", which step 1 is expected to fill into its
        // SSID field.
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance().also {
            shadowOf(it).setSSID("MyHome")
            shadowOf(it).setBSSID("02:11:22:33:44:55")
        })
        shadowOf(wifi).setScanResults(listOf(ShadowScanResult.newInstance("Huajiang_2020", "02:00:00:00:00:01", "[WPA2-PSK]", -40, 2412)))
        // The finally block closes the fake box even when an assertion or wait fails.
        try {
            val step1 = Robolectric.buildActivity(GwAddStep1Activity::class.java).setup().get()
            assertEquals("MyHome", step1.findViewById<EditText>(R.id.edt_wifi_ssid).text.toString())
            step1.findViewById<EditText>(R.id.edt_wifi_pwd).setText("home-pass")
            step1.findViewById<View>(R.id.btn_next_step).performClick()
            val step3Intent: Intent = shadowOf(step1).nextStartedActivity

            val step3 = Robolectric.buildActivity(GwAddStep3Activity::class.java, step3Intent).setup().get()
            val result = step3.findViewById<TextView>(R.id.tv_add_gw_result)
            // On each check the main looper's clock also moves on by one second, so timed
            // callbacks in step 3 can fire until the success text appears.
            AppHost.idleUntil(40) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                result.text.toString() == "添加花盒成功"
            }
            // The fake box must have received exactly the SSID shown and the password typed in
            // step 1.
            assertEquals("MyHome" to "home-pass", box.ssid to box.password)
            val boxes = AppHost.call("GetGwInfo", "userId" to GlobalValues.userLoginId, "userToken" to token).getJSONArray("resultMsg")
            // Binding is proved by the backend listing the fake box's BSSID as the hardware id of
            // the user's first box.
            assertEquals(box.bssid, boxes.getJSONObject(0).getString("gwHardwareId"))
        } finally {
            box.close()
        }
    }
}
