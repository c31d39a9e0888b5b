package com.example.yizhihui.plantinfo

import android.content.Context
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.DatePicker
import android.widget.RadioButton
import android.widget.TextView
import com.example.yizhihui.AppHost
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.huadian.HuadianItemDetail
import com.example.yizhihui.function.profile.ConstellationAct
import com.example.yizhihui.function.profile.MaintainNoticeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class NoteJobsTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()

    private fun logIn(phone: String) = AppHost.loggedIn(phone)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lays the views out and clicks the confirm button of the dialog fragment shown last. */
    private fun confirmLatestDialog(act: FragmentActivity, prepare: (View) -> Unit) {
        idle()
        // Idling first lets the dialog fragment's show commit, so it is the last fragment.
        val view = act.supportFragmentManager.fragments.last().view!!
        prepare(view)
        view.findViewById<View>(R.id.btnConfirm).performClick()
        idle()
    }

    private fun layOut(v: View) {
        // Width fixed at 1080 and height at most 5000, so the content decides the height.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST))
        v.layout(0, 0, 1080, v.measuredHeight)
    }

    // J25
    @Test
    fun careNoticeIsDeletedThenOneIsReadThenAllAreDeleted() {
        val (id, token) = logIn("13800030101")
        val me = arrayOf("userId" to id, "userToken" to token)
        // Two plants with a one-day watering cycle give two care notices, so the unread count
        // starts at "2".
        for (name in listOf("吊兰", "绿萝")) {
            val plantId = AppHost.call("AddOrSensorBindingPlant", *me, "name" to name).getJSONObject("resultMsg").getString("id")
            AppHost.call("SetWaterCycle", *me, "plantId" to plantId, "waterCycleValue" to "1", "bAddCyclePlan" to "1")
        }
        fun notices() = AppHost.call("GetMaintainNotice", *me, "lastId" to "0", "type" to "1").getJSONObject("resultMsg")

        val act = Robolectric.buildActivity(MaintainNoticeActivity::class.java).setup().get()
        val unread = act.findViewById<TextView>(R.id.tv_not_read_task)
        AppHost.idleUntil { unread.text.toString() == "2" }
        // Laid out again so the list's rows exist for findViewById.
        layOut(act.findViewById(android.R.id.content))
        val first = act.findViewById<TextView>(R.id.tv_notice_content).text.toString()
        // A long press deletes the first row shown.
        act.findViewById<View>(R.id.btn_notice).performLongClick()
        AppHost.confirm("确定删除该条消息吗?")
        AppHost.idleUntil { unread.text.toString() == "1" }
        layOut(act.findViewById(android.R.id.content))
        val left = notices().getJSONArray("notice")
        assertEquals(1, left.length())
        // The first notice shown is the one deleted, and the row now shown is the one the server
        // kept.
        assertNotEquals(first, left.getJSONObject(0).getString("content"))
        assertEquals(left.getJSONObject(0).getString("content"), act.findViewById<TextView>(R.id.tv_notice_content).text.toString())

        act.findViewById<View>(R.id.btn_notice).performClick()
        // The unread count is hidden once no notice is left unread.
        AppHost.idleUntil { unread.visibility == View.INVISIBLE }
        assertEquals("1", notices().getJSONArray("notice").getJSONObject(0).getString("isRead"))

        act.findViewById<View>(R.id.iv_is_read).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_delete_all).performClick()
        AppHost.idleUntil { act.findViewById<View>(R.id.tv_notice_content) == null }
        assertEquals(0, notices().getJSONArray("notice").length())
    }

    // J26
    @Test
    fun constellationTestOpensTheResultPage() {
        AppHost.backend
        val act = Robolectric.buildActivity(ConstellationAct::class.java).setup().get()
        act.findViewById<View>(R.id.btnChooseSex).performClick()
        confirmLatestDialog(act) { it.findViewById<RadioButton>(R.id.rbFemale).isChecked = true }
        assertEquals(act.getString(R.string.female), act.findViewById<TextView>(R.id.tvSex).text.toString())
        act.findViewById<View>(R.id.btnChooseBirthday).performClick()
        // DatePicker months start at 0, so month 4 shows up as 5 in the birthday: 1990-5-20.
        confirmLatestDialog(act) { it.findViewById<DatePicker>(R.id.datePicker).updateDate(1990, 4, 20) }

        act.findViewById<View>(R.id.btnStartTest).performClick()
        val next = shadowOf(act).nextStartedActivity
        assertEquals(HuadianItemDetail::class.java.name, next.component!!.className)
        val url = next.getStringExtra("huadian_url")!!
        assertTrue(url, url.startsWith(GlobalValues.URL_VALUE + "Constellation.aspx?sex=${GlobalValues.female}&birthday=1990-5-20"))
        val page = URL(url).openConnection() as java.net.HttpURLConnection
        assertEquals(200, page.responseCode)
    }
}
