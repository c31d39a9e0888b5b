package com.example.yizhihui.plantinfo

import android.content.Context
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.example.yizhihui.AppHost
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.main.PlantNoteFragment
import com.example.yizhihui.function.plantinfo.GetPlantNameFromHualangActivity
import com.example.yizhihui.function.plantinfo.PlantGrowNoteActivity
import com.example.yizhihui.function.plantinfo.PlantGrowNoteDetailActivity
import com.example.yizhihui.function.plantinfo.PlantGrowNoteEditActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class GrowNoteJobsTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()

    private fun logIn(phone: String) = AppHost.loggedIn(phone)

    /** The list's rows, laid out once it has [count] of them. */
    private fun rows(list: RecyclerView, count: Int): List<View> {
        AppHost.idleUntil {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            list.adapter?.itemCount == count && list.childCount == count
        }
        return (0 until count).map { list.getChildAt(it) }
    }

    /** Clicks the "确认" button of the CPDialog shown last, after checking its message. */
    private fun confirm(message: String) {
        val found = ArrayList<View>()
        ShadowDialog.getLatestDialog().window!!.decorView.run {
            findViewsWithText(found, message, View.FIND_VIEWS_WITH_TEXT)
            findViewsWithText(found, "确认", View.FIND_VIEWS_WITH_TEXT)
        }
        assertEquals(2, found.size)
        (found[1] as Button).performClick()
    }

    // J24
    @Test
    fun createEditAndDeleteAGrowNote() {
        val (id, token) = logIn("13800060101")
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val notes = PlantNoteFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, notes).commitNow()
        rows(notes.view!!.findViewById(R.id.rv_notebook), 1)[0].findViewById<View>(R.id.image).performClick()

        val pick = Robolectric.buildActivity(GetPlantNameFromHualangActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        rows(pick.findViewById(R.id.rv_not_bind_hualang_list), 1)[0].findViewById<View>(R.id.tv_not_bind_plant_name).performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_create_plant_name).setText("多肉")
        confirm("新增植物")
        AppHost.idleUntil { pick.isFinishing }

        val add = Robolectric.buildActivity(PlantGrowNoteEditActivity::class.java, shadowOf(pick).nextStartedActivity).setup().get()
        add.findViewById<EditText>(R.id.richEditText).setText("今天浇了水")
        add.findViewById<View>(R.id.iv_commit).performClick()
        AppHost.idleUntil { add.isFinishing }

        val book = rows(notes.view!!.findViewById(R.id.rv_notebook), 2)[0]
        assertEquals("多肉", book.findViewById<TextView>(R.id.text).text.toString())
        book.findViewById<View>(R.id.image).performClick()
        val grow = Robolectric.buildActivity(PlantGrowNoteActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val growList = grow.findViewById<RecyclerView>(R.id.rv_grow_note)
        val note = rows(growList, 1)[0].findViewById<TextView>(R.id.tv_note_content)
        assertEquals("今天浇了水", note.text.toString())
        note.performClick()

        val detail = Robolectric.buildActivity(PlantGrowNoteDetailActivity::class.java, shadowOf(grow).nextStartedActivity).setup().get()
        detail.findViewById<View>(R.id.iv_note_edit).performClick()
        val edit = Robolectric.buildActivity(PlantGrowNoteEditActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        assertEquals("今天浇了水", edit.findViewById<EditText>(R.id.richEditText).text.toString().trim())
        edit.findViewById<EditText>(R.id.richEditText).setText("今天施了肥")
        edit.findViewById<View>(R.id.iv_commit).performClick()
        AppHost.idleUntil { edit.isFinishing }
        AppHost.idleUntil { rows(growList, 1)[0].findViewById<TextView>(R.id.tv_note_content).text.toString() == "今天施了肥" }

        detail.findViewById<View>(R.id.iv_note_delete).performClick()
        confirm("确定删除笔记？")
        AppHost.idleUntil { detail.isFinishing }
        val bookId = AppHost.call("GetPlantDiaryNoteList", "userId" to id, "userToken" to token).getJSONArray("resultMsg").getJSONObject(0).getString("id")
        assertEquals(0, AppHost.call("GetPlantDiaryList", "userId" to id, "userToken" to token, "noteId" to bookId, "lastId" to "0").getJSONArray("resultMsg").length())
        assertEquals(0, growList.adapter!!.itemCount)
    }
}
