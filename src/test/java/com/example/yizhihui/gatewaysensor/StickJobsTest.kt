/*
 * A Robolectric test of adding a flower stick to a box and then binding a plant to that stick. It
 * seeds a box, a stick and an unbound plant through AppHost.call. It then walks the tip,
 * device-list and plant-list screens by clicks, building each next screen from the recorded
 * Intent. Last, it checks the backend. firstRow lays a RecyclerView out on every check, because
 * its rows exist only after layout.
 */
package com.example.yizhihui.gatewaysensor

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.example.yizhihui.AppHost
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.gatewaysensor.AddSensorTipMsgActivity
import com.example.yizhihui.function.plantinfo.BindingFromHualangListActivity
import com.example.yizhihui.function.profile.DeviceInAGatewayActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StickJobsTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Returns the (id, token) pair that the test destructures.
     */
    private fun logIn(phone: String) = AppHost.loggedIn(phone)

    /** The list's first row, laid out once it has one. */
    private fun firstRow(list: RecyclerView): View {
        // Measuring and laying out inside the condition makes each check create rows for data that
        // arrived since the previous check. The size is an exact 1080 by 1920.
        AppHost.idleUntil {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            list.childCount > 0
        }
        return list.getChildAt(0)
    }

    // J22
    @Test
    fun addAFlowerStickThenBindAPlantFromTheList() {
        val (id, token) = logIn("13800060001")
        val hw = "0A0000060001"
        AppHost.call("GatewayReport", "gatewayId" to hw, "userId" to id)
        AppHost.call("SensorReport", "gatewayId" to hw, "sensorId" to "${hw}01", "temper" to "21.5", "moisture" to "40", "light" to "900")
        AppHost.call("IsUserGatewayMatched", "userId" to id, "userToken" to token, "gatewayId" to hw)
        // Adds a plant with no stick. It should be the only entry in the unbound-plant list.
        AppHost.call("AddOrSensorBindingPlant", "userId" to id, "userToken" to token, "name" to "绿萝")
        // The tip screen reads this box id. It is blanked again at the end of the test.
        GlobalValues.gwIdFromHardware = hw

        val tip = Robolectric.buildActivity(AddSensorTipMsgActivity::class.java).setup().get()
        tip.findViewById<View>(R.id.btn_next_step).performClick()
        val find = Robolectric.buildActivity(DeviceInAGatewayActivity::class.java, shadowOf(tip).nextStartedActivity).setup().get()
        val stick = firstRow(find.findViewById(R.id.mRvCommonList))
        // The row shows "---" plus the last six characters of the stick id. For example,
        // "0A000006000101" is shown as "花棒---000101".
        assertEquals("花棒---000101", stick.findViewById<TextView>(R.id.tv_sensor_name).text.toString())
        stick.findViewById<View>(R.id.iv_add_head_image).performClick()
        // Choosing this option in the latest dialog starts the plant-list screen, read next from
        // the device screen's shadow.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.line_choose_hualang).performClick()

        val bindIntent = shadowOf(find).nextStartedActivity
        val bind = Robolectric.buildActivity(BindingFromHualangListActivity::class.java, bindIntent).setup().get()
        val plant = firstRow(bind.findViewById(R.id.rv_not_bind_hualang_list))
        assertEquals("绿萝", plant.findViewById<TextView>(R.id.tv_not_bind_plant_name).text.toString())
        plant.findViewById<View>(R.id.tv_not_bind_plant_name).performClick()
        // Accepts the confirmation dialog that carries this exact message.
        AppHost.confirm("确定将该植物与花棒绑定？")

        // Waits until the type "3" plant list is empty, meaning the plant is no longer unbound.
        AppHost.idleUntil {
            AppHost.call("GetPlantList", "userId" to id, "userToken" to token, "type" to "3").getJSONArray("resultMsg").length() == 0
        }
        val sensors = AppHost.call("GetAllSensorDataByGateway", "userId" to id, "userToken" to token, "flag" to "0").getJSONArray("resultMsg")
        // The stick keeps its id and now carries the plant's name as its note.
        assertEquals("${hw}01" to "绿萝", sensors.getJSONObject(0).run { getString("sensorID") to getString("sensorNote") })
        GlobalValues.gwIdFromHardware = ""
    }
}
