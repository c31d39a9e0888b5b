package com.example.yizhihui.plantinfo

import android.app.Activity
import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.example.yizhihui.AppHost
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.adapter.FlowerWord2Adapter
import com.example.yizhihui.function.camera.CameraAct
import com.example.yizhihui.function.flowergallery.ChatAct
import com.example.yizhihui.function.flowergallery.FlowerGalleryFrag
import com.example.yizhihui.function.flowergallery.FlowerWords2Frag
import com.example.yizhihui.function.flowergallery.TodayConservationFrag
import com.example.yizhihui.function.huadian.HuadianItemDetail
import com.example.yizhihui.function.identify.IdentifyFlowerAct
import com.example.yizhihui.function.main.MainActivity
import com.example.yizhihui.function.main.NotificationsFragment
import com.example.yizhihui.function.plantinfo.CreatePlantDataReportActivity
import com.example.yizhihui.function.plantinfo.PlantDetail2
import com.example.yizhihui.function.plantinfo.PlantMoreHistoryDataActivity
import com.example.yizhihui.function.plantinfo.RecognizeFlowerResultActivity
import com.example.yizhihui.function.plantinfo.RecognizeFlowerResultInDetailActivity
import com.github.mikephil.charting.charts.LineChart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class PlantJobsTest {

    /**
     * This is a getter, so each use reads the application of the current test.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /** Registers [phone] and writes what login writes; returns the (userId, userToken) fields for AppHost.call. */
    private fun logIn(phone: String): Array<Pair<String, String>> {
        val (id, token) = AppHost.registeredUser(phone)
        context.getSharedPreferences("loginToken", Context.MODE_PRIVATE).edit().putBoolean("isFirstLoadUserProtocol", false)
            .putString("userId", id).putString("userToken", token).putString("isFirstUserLogin", "1").commit()
        GlobalValues.userLoginId = id
        GlobalValues.userLoginToken = token
        // An array is returned so callers can spread it with * into AppHost.call. me[0].second is
        // the user id, which several calls also pass as a plain value.
        return arrayOf("userId" to id, "userToken" to token)
    }

    /** A flower box reports itself and a stick (as the device does); the app binds the box and adds a plant on the stick, which then reports 23 °C. */
    private fun plantWithSensor(me: Array<Pair<String, String>>, name: String, box: String): String {
        // The stick id is the box id with "01" appended, e.g. "02A0B0C00003" gives
        // "02A0B0C0000301".
        val stick = "${box}01"
        // The box reports with the user's id, and the stick with only a voltage, so both exist on
        // the backend before the app binds them.
        AppHost.call("GatewayReport", "gatewayId" to box, "userId" to me[0].second)
        AppHost.call("SensorReport", "gatewayId" to box, "sensorId" to stick, "voltage" to "90")
        // The match call comes before adding the plant, the order the app uses when binding a box.
        AppHost.call("IsUserGatewayMatched", *me, "gatewayId" to box)
        val id = AppHost.call("AddOrSensorBindingPlant", *me, "name" to name, "gatewayId" to box, "sensorId" to stick)
            .getJSONObject("resultMsg").getString("id")
        // This reading comes after the plant is bound, so it is stored for the plant; the tests
        // later expect the 23 °C temperature from it.
        AppHost.call("SensorReport", "gatewayId" to box, "sensorId" to stick, "temper" to "23.0", "moisture" to "42", "light" to "9000", "fertilizer" to "610")
        return id
    }

    /** Main (logged in) on tab 0; returns the fragment of the gallery's page [page]. */
    private fun galleryPage(page: Int): Fragment {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pager = main.findViewById<ViewPager>(R.id.view_pager)
        // The pager's adapter is set only after setup has run far enough, so it is polled for
        // instead of read at once.
        AppHost.idleUntil { pager.adapter != null }
        val gallery = (pager.adapter as FragmentPagerAdapter).getItem(0) as FlowerGalleryFrag
        // The child fragments are indexed by page, which only holds while the gallery adds them in
        // page order.
        return gallery.childFragmentManager.fragments[page]
    }

    private fun RecyclerView.layOut() {
        // An exact 1080×1920 measure and layout makes the RecyclerView attach child views, so
        // getChildAt works afterwards.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    private fun nextStarted(from: Activity, type: Class<*>): Intent {
        var next: Intent? = null
        // Each poll takes the next started intent, so intents for other activities are consumed
        // and dropped until one for type appears. The intent is non-null when the loop ends, which
        // is what next!! relies on.
        AppHost.idleUntil { next = shadowOf(from).nextStartedActivity; next?.component?.className == type.name }
        return next!!
    }

    /** Today's care with a watering task for a new plant on each stick; the watering tab chosen. */
    private fun todayWatering(phone: String, name: String, vararg boxes: String): Pair<Array<Pair<String, String>>, View> {
        val me = logIn(phone)
        for (box in boxes) {
            val plant = plantWithSensor(me, name, box)
            // A 3-day cycle with bAddCyclePlan "1" gives each plant a watering task in today's
            // care list.
            AppHost.call("SetWaterCycle", *me, "plantId" to plant, "waterCycleValue" to "3", "bAddCyclePlan" to "1")
        }
        val today = galleryPage(0).view!!
        today.findViewById<View>(R.id.rbWatering).performClick()
        val unfinished = today.findViewById<RecyclerView>(R.id.rcUnfinished)
        // Waiting for itemCount to equal the number of boxes ensures every plant's task has
        // arrived before the rows are laid out.
        AppHost.idleUntil { unfinished.adapter!!.itemCount == boxes.size }
        unfinished.layOut()
        return me to today
    }

    /** Plant detail as the care list opens it (tapping the plant). */
    private fun plantDetail(phone: String, name: String, box: String): Pair<Array<Pair<String, String>>, PlantDetail2> {
        val (me, today) = todayWatering(phone, name, box)
        // The first row's llItem is tapped as a user would, so the detail gets the extras the care
        // list builds.
        today.findViewById<RecyclerView>(R.id.rcUnfinished).getChildAt(0).findViewById<View>(R.id.llItem).performClick()
        val intent = nextStarted(today.context as Activity, PlantDetail2::class.java)
        return me to Robolectric.buildActivity(PlantDetail2::class.java, intent).setup().get()
    }

    private fun photo(name: String): File {
        val file = File(context.cacheDir, name)
        val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
        // The colour comes from the name's hash, with the top byte forced to 0xff so the ARGB
        // pixel is fully opaque.
        bitmap.eraseColor(name.hashCode() or 0xff000000.toInt())
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }

    // J12
    @Test
    fun todaysCareTasksShowAndOneIsMarkedDone() {
        val (me, today) = todayWatering("13800020001", "绿萝", "02A0B0C00001")
        val unfinished = today.findViewById<RecyclerView>(R.id.rcUnfinished)
        val finished = today.findViewById<RecyclerView>(R.id.rcFinished)
        val item = unfinished.getChildAt(0)
        assertEquals("绿萝", item.findViewById<TextView>(R.id.tvTitle).text.toString())

        item.findViewById<View>(R.id.ivStatus).performClick()
        // ivStatus marks the task done. The task moves from the unfinished to the finished list
        // once the reply arrives, and the backend must then show waterClear "1".
        AppHost.idleUntil { finished.adapter!!.itemCount == 1 }
        assertEquals(0, unfinished.adapter!!.itemCount)
        val task = AppHost.call("GetDailyMaintenance", *me).getJSONObject("resultMsg").getJSONArray("plantList").getJSONObject(0)
        assertEquals("1", task.getString("waterClear"))

        // two tasks marked done before the first answer comes
        val (_, two) = todayWatering("13800020011", "芦荟", "02A0B0C00011", "02A0B0C00012")
        val tasks = two.findViewById<RecyclerView>(R.id.rcUnfinished)
        (0..1).map { tasks.getChildAt(it).findViewById<View>(R.id.ivStatus) }.forEach { it.performClick() }
        AppHost.idleUntil { two.findViewById<RecyclerView>(R.id.rcFinished).adapter!!.itemCount == 2 }
        assertEquals(0, tasks.adapter!!.itemCount)
    }

    // J13
    @Test
    fun sevenDayCareReportOpensTheUsersReportPage() {
        val (me, today) = todayWatering("13800020002", "吊兰", "02A0B0C00002")
        today.findViewById<View>(R.id.btnTaskReport).performClick()
        // The report button opens a PopupWindow; its 7-day button is found through the latest
        // popup Robolectric recorded.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.btn7Day).performClick()
        val intent = nextStarted(today.context as Activity, CreatePlantDataReportActivity::class.java)

        val report = Robolectric.buildActivity(CreatePlantDataReportActivity::class.java, intent).setup().get()
        val url = shadowOf(report.findViewById<WebView>(R.id.wv_plant_description)).lastLoadedUrl
        // The loaded URL must carry this user's id and day=7, so the report is for this user.
        assertTrue(url, url.contains("report2.aspx?user_id=${me[0].second}&day=7"))
        // URL readText goes through the JVM proxy settings AppHost set, so the report page comes
        // from the backend.
        val page = URL(url).readText()
        assertTrue(page, page.contains("近7天数据报告") && page.contains("吊兰"))
    }

    // J14
    @Test
    fun plantDetailSetsAWateringCycleAndReadsItBack() {
        val (me, detail) = plantDetail("13800020003", "月季", "02A0B0C00003")
        // Chart data being set marks the sensor data as loaded; tv_T_value then starts with the 23
        // from the stick's reading.
        AppHost.idleUntil { detail.findViewById<LineChart>(R.id.lineChart2).data != null }
        assertTrue(detail.findViewById<TextView>(R.id.tv_T_value).text.startsWith("23"))
        assertEquals("3", detail.findViewById<TextView>(R.id.tv_water_cycle_value).text.toString())

        fun saved() = AppHost.call("GetPlantList", *me).getJSONArray("resultMsg").getJSONObject(0)
        for (days in listOf(5, 0)) {
            detail.findViewById<View>(R.id.ll_ation1).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            val picker = dialog.findViewById<NumberPicker>(R.id.np_1)
            // setValueInternal is a non-public NumberPicker method. Calling it with true notifies
            // the picker's listener, as a user's scroll would.
            NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java)
                .apply { isAccessible = true }.invoke(picker, days, true)
            dialog.findViewById<View>(R.id.tv_bottom_ok).performClick()
            AppHost.idleUntil { detail.findViewById<TextView>(R.id.tv_water_cycle_value).text.toString() == "$days" }
            // The loop sets 5 and then 0, so a zero cycle is also shown and saved.
            assertEquals("$days", saved().getString("waterCycle"))
        }

        // a temperature above 50 is reset in the field being edited, and the old maximum is what is saved
        detail.findViewById<EditText>(R.id.et_t_low).setText("10")
        val high = detail.findViewById<EditText>(R.id.et_t_high)
        high.setText("60")
        // The field already reads 35 right after 60 is typed, before any request.
        assertEquals("35", high.text.toString())
        high.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // Polling on tLowValue waits for the save; only then is the saved maximum compared.
        AppHost.idleUntil { saved().getString("tLowValue") == "10" }
        assertEquals("35", saved().getString("tHighValue"))

        // an emptied temperature is not sent, and the allowed range is shown
        detail.findViewById<EditText>(R.id.et_t_low).setText("")
        high.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // With the low field empty, the done key only shows the range toast.
        assertEquals("温度值范围-10至50", ShadowToast.getTextOfLatestToast())
    }

    // J15
    @Test
    fun moreHistoryDataShowsTheLastSevenDays() {
        val (_, detail) = plantDetail("13800020004", "茉莉", "02A0B0C00004")
        detail.findViewById<View>(R.id.rl_more_history).performClick()
        val history = Robolectric.buildActivity(PlantMoreHistoryDataActivity::class.java,
            nextStarted(detail, PlantMoreHistoryDataActivity::class.java)).setup().get()
        val chart = history.findViewById<LineChart>(R.id.lineChartT)
        AppHost.idleUntil { chart.data != null }
        val temperature = chart.data.getDataSetByIndex(0)
        // Seven points for seven days. Index 6 is the last one and carries today's 23 °C reading.
        assertEquals(7, temperature.entryCount)
        assertEquals(23f, temperature.getEntryForIndex(6).y)
    }

    // J16
    @Test
    fun flowerFriendGroupChatShowsASentText() {
        val (_, detail) = plantDetail("13800020005", "文竹", "02A0B0C00005")
        // The group is named after the plant with "交流群" added, and it comes from a fetch, so it is
        // polled for.
        AppHost.idleUntil { detail.findViewById<TextView>(R.id.tv_plant_comm_group_name).text.toString() == "文竹交流群" }
        detail.findViewById<View>(R.id.rl_plant_comm_group).performClick()
        val chat = Robolectric.buildActivity(ChatAct::class.java, nextStarted(detail, ChatAct::class.java)).setup().get()

        val edit = chat.findViewById<EditText>(R.id.edtChat)
        edit.setText("今天开花了")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND)
        val messages = chat.findViewById<RecyclerView>(R.id.rcChat)
        AppHost.idleUntil { messages.adapter!!.itemCount == 1 }
        messages.layOut()
        assertEquals("今天开花了", messages.getChildAt(0).findViewById<TextView>(R.id.tvContent).text.toString())
        // The input is cleared once the text is sent.
        assertEquals("", edit.text.toString())
        // a text that can't be sent comes back to the input, and the user is told
        AppHost.unreachable({ true }) {
            edit.setText("明天浇水")
            edit.onEditorAction(EditorInfo.IME_ACTION_SEND)
            // When the send fails, the app puts the text back into the input, which is what this
            // waits for.
            AppHost.idleUntil(30) { edit.text.toString() == "明天浇水" }
        }
        assertEquals("发送失败", ShadowToast.getTextOfLatestToast())
    }

    // J17
    @Test
    fun flowersTalkShowsAQuoteAndOpensItsPlant() {
        val me = logIn("13800020006")
        plantWithSensor(me, "君子兰", "02A0B0C00006")
        val words = galleryPage(1) as FlowerWords2Frag
        // The gallery's inner pager is moved to page 1 so the words fragment loads its content.
        words.parentFragment!!.view!!.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        val name = words.view!!.findViewById<TextView>(R.id.tvPlantName)
        AppHost.idleUntil { name.text.isNotEmpty() }
        assertTrue(words.view!!.findViewById<TextView>(R.id.tvPlantWord).text.isNotEmpty())
        // Only cards with an id are checked: each card's user_name must equal the userName the
        // backend gives for its user_id.
        for (card in (words.view!!.findViewById<RecyclerView>(R.id.rcFlowersWords).adapter as FlowerWord2Adapter).list.filter { it.id != null })
            assertEquals(card.user_name, AppHost.call("GetOtherUserInfo", *me, "id" to card.user_id!!).getJSONObject("resultMsg").getString("userName"))

        words.view!!.findViewById<View>(R.id.llPlantInfo).performClick()
        val intent = nextStarted(words.activity!!, PlantDetail2::class.java)
        assertEquals(name.text.toString(), intent.getStringExtra("plant_name"))
        // The plant detail must be opened with plant_input_type "3" and the plant name shown on
        // the card.
        assertEquals("3", intent.getStringExtra("plant_input_type"))
    }

    // J18
    @Test
    fun identifyAFlowerFromAPhotoAndAddItAsAPlant() {
        val me = logIn("13800020007")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pager = main.findViewById<ViewPager>(R.id.view_pager)
        AppHost.idleUntil { pager.adapter != null }
        pager.currentItem = 2
        shadowOf(Looper.getMainLooper()).idle()
        // getItem(2) is expected to return the NotificationsFragment, whose view is the identify
        // page with the camera button.
        val identify = (pager.adapter as FragmentPagerAdapter).getItem(2) as NotificationsFragment
        identify.view!!.findViewById<View>(R.id.iv_take_photo).performClick()
        val camera = shadowOf(main).nextStartedActivityForResult
        assertEquals(CameraAct::class.java.name, camera.intent.component!!.className)
        // The camera's result passes the photo as a File extra named "result", as CameraAct is
        // expected to return it.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("result", photo("j18.jpg")))

        val resultIntent = nextStarted(main, RecognizeFlowerResultActivity::class.java)
        // The recognised name comes from the started intent, so the test doesn't depend on what
        // the recogniser answers.
        val name = resultIntent.getStringExtra("plant_name")
        val result = Robolectric.buildActivity(RecognizeFlowerResultActivity::class.java, resultIntent).setup().get()
        assertEquals(name, result.findViewById<EditText>(R.id.edit_recognize_result_name).text.toString())
        result.findViewById<View>(R.id.text_plant_in_detail).performClick()
        val more = Robolectric.buildActivity(RecognizeFlowerResultInDetailActivity::class.java,
            nextStarted(result, RecognizeFlowerResultInDetailActivity::class.java)).setup().get()
        val bridge = shadowOf(more.findViewById<WebView>(R.id.wv_plant_description)).getJavascriptInterface("android")
        (bridge as RecognizeFlowerResultInDetailActivity.JsToJava).jsCallAndroidArgs("huadian_detail.aspx?id=2")
        assertEquals("2", nextStarted(more, HuadianItemDetail::class.java).getStringExtra("huadian_id"))
        result.findViewById<View>(R.id.btn_recognize_flower_result).performClick()
        // Confirming must add the plant and return to MainActivity, which the backend's plant list
        // below confirms.
        nextStarted(result, MainActivity::class.java)

        val plants = AppHost.call("GetPlantList", *me).getJSONArray("resultMsg")
        assertEquals(1, plants.length())
        assertEquals(name, plants.getJSONObject(0).getString("name"))
        // A non-empty bitmap shows that the photo was stored with the plant.
        assertTrue(plants.getJSONObject(0).getString("bitmap").isNotEmpty())
    }

    // J19
    @Test
    fun askExpertsPostsTheUnknownPlantOnce() {
        val me = logIn("13800020008")
        // camera_type 3 with a photo path opens IdentifyFlowerAct as the camera would hand it a
        // picture.
        val bundle = Bundle().apply { putInt("camera_type", 3); putString("photo_path", photo("j19.jpg").absolutePath) }
        val identify = Robolectric.buildActivity(IdentifyFlowerAct::class.java,
            Intent(context, IdentifyFlowerAct::class.java).putExtra("BUNDLE_KEY", bundle)).setup().get()
        identify.findViewById<View>(R.id.btnConfirm).performClick()
        val result = Robolectric.buildActivity(RecognizeFlowerResultActivity::class.java,
            nextStarted(identify, RecognizeFlowerResultActivity::class.java)).setup().get()

        val ask = result.findViewById<TextView>(R.id.tv_back)
        assertEquals("求高手鉴定", ask.text.toString())
        ask.performClick()
        // The post finishes asynchronously; the dialog's message is the sign that it has been
        // published.
        AppHost.idleUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_message)?.text?.toString() == "已发布，可以到花坛-花问中查看" }
        ask.performClick()
        // A second tap only shows a toast; the backend must still hold exactly one post below.
        assertEquals("该植物已完成提问", ShadowToast.getTextOfLatestToast())

        val posts = AppHost.call("GetUserDashboardListItem", *me, "id" to me[0].second).getJSONArray("resultMsg")
        assertEquals(1, posts.length())

        val again = Robolectric.buildActivity(IdentifyFlowerAct::class.java,
            Intent(context, IdentifyFlowerAct::class.java).putExtra("BUNDLE_KEY", bundle)).setup().get()
        again.findViewById<View>(R.id.btnConfirm).performClick()
        // For the same photo, the identify screen shows a dialog; closing it must finish the
        // screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_close_dialog).performClick()
        assertTrue(again.isFinishing)
    }
}
