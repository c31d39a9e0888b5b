/*
 * A Robolectric test of the grow-note flow. It creates a note book and a note from
 * PlantNoteFragment, then opens, shares to WeChat, edits and deletes that note, and finally shares
 * from the list screen as a second user. The fragment is hosted in a plain FragmentActivity, and
 * each next screen is built from the Intent the previous one started. rows lays a RecyclerView out
 * at a fixed size on every poll, so its child views can be reached. Results are checked on the
 * server through AppHost.call, including the user's point total, which must rise by exactly 50
 * after each share.
 */
package com.example.yizhihui.plantinfo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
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
import com.example.yizhihui.wxapi.WXEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

    /**
     * AppHost.loggedIn returns a pair whose first value is the user id and whose second value is
     * the token, as points reads them.
     */
    private fun logIn(phone: String) = AppHost.loggedIn(phone)

    /** The list's rows, laid out once it has [count] of them. */
    private fun rows(list: RecyclerView, count: Int): List<View> {
        // Measures and lays the list out on every poll, because new adapter items only become
        // child views after a layout pass. The wait ends only when both the adapter and the
        // laid-out children number exactly count.
        AppHost.idleUntil {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            list.adapter?.itemCount == count && list.childCount == count
        }
        // Children come back in layout order, so index 0 is the top row.
        return (0 until count).map { list.getChildAt(it) }
    }

    /**
     * The share checks compare this total before and after a share.
     */
    private fun points(user: Pair<String, String>): Int =
        AppHost.call("GetUserPointInfo", "userId" to user.first, "userToken" to user.second).getJSONObject("resultMsg").getInt("point")

    /** Shares to a WeChat friend from the bottom dialog shown last; WeChat's answer starts WXEntryActivity, which is run. */
    private fun shareToWeChat(from: Activity) {
        // The share dialog must be the latest dialog. Tapping the WeChat icon sends the share, and
        // the next activity started is WeChat's answer.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_forward_wechat).performClick()
        val answer = shadowOf(from).nextStartedActivity
        assertEquals(WXEntryActivity::class.java.name, answer.component!!.className)
        // The points check that follows waits on what this WXEntryActivity does with that answer.
        Robolectric.buildActivity(WXEntryActivity::class.java, answer).setup()
    }

    // J24
    @Test
    fun createEditShareAndDeleteAGrowNote() {
        val (id, token) = logIn("13800060101")
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val notes = PlantNoteFragment()
        // commitNow attaches the fragment synchronously, so its view exists on the next line.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, notes).commitNow()
        // The notebook list starts with one row, and tapping that row's image starts
        // GetPlantNameFromHualangActivity.
        rows(notes.view!!.findViewById(R.id.rv_notebook), 1)[0].findViewById<View>(R.id.image).performClick()

        val pick = Robolectric.buildActivity(GetPlantNameFromHualangActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // Picking an unbound plant opens a naming dialog. AppHost.confirm is given that dialog's
        // text, and the pick screen finishes before the note editor is used.
        rows(pick.findViewById(R.id.rv_not_bind_hualang_list), 1)[0].findViewById<View>(R.id.tv_not_bind_plant_name).performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_create_plant_name).setText("多肉")
        AppHost.confirm("新增植物")
        AppHost.idleUntil { pick.isFinishing }

        // The editor is built from the Intent the pick screen started before it finished.
        val add = Robolectric.buildActivity(PlantGrowNoteEditActivity::class.java, shadowOf(pick).nextStartedActivity).setup().get()
        add.findViewById<EditText>(R.id.richEditText).setText("今天浇了水")
        add.findViewById<View>(R.id.iv_commit).performClick()
        AppHost.idleUntil { add.isFinishing }

        // Once the book exists the list has two rows, and the new book is row 0 carrying the name
        // typed in the dialog.
        val book = rows(notes.view!!.findViewById(R.id.rv_notebook), 2)[0]
        assertEquals("多肉", book.findViewById<TextView>(R.id.text).text.toString())
        book.findViewById<View>(R.id.image).performClick()
        // The controller is kept so this screen can be destroyed before the second user's part.
        val growScreen = Robolectric.buildActivity(PlantGrowNoteActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        val grow = growScreen.get()
        val growList = grow.findViewById<RecyclerView>(R.id.rv_grow_note)
        val note = rows(growList, 1)[0].findViewById<TextView>(R.id.tv_note_content)
        assertEquals("今天浇了水", note.text.toString())
        // Tapping the note's content opens its detail screen.
        note.performClick()

        val detailScreen = Robolectric.buildActivity(PlantGrowNoteDetailActivity::class.java, shadowOf(grow).nextStartedActivity).setup()
        val detail = detailScreen.get()
        // shared from the detail screen, over the list: quest 4 (分享种植笔记) is done once, by the detail screen alone
        val before = points(id to token)
        // Forward on the detail screen shows the bottom dialog that shareToWeChat uses.
        detail.findViewById<View>(R.id.iv_note_forword).performClick()
        shareToWeChat(detail)
        // The points rise only after the answer is handled, so they are polled until they are
        // exactly 50 higher.
        AppHost.idleUntil { points(id to token) == before + 50 }
        detail.findViewById<View>(R.id.iv_note_edit).performClick()
        val edit = Robolectric.buildActivity(PlantGrowNoteEditActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        // trim is applied so that surrounding whitespace in the editor's text does not fail the
        // comparison.
        assertEquals("今天浇了水", edit.findViewById<EditText>(R.id.richEditText).text.toString().trim())
        edit.findViewById<EditText>(R.id.richEditText).setText("今天施了肥+浇了水")
        edit.findViewById<View>(R.id.iv_commit).performClick()
        AppHost.idleUntil { edit.isFinishing }
        // The grow list behind the detail screen must refresh to the edited text while the list
        // stays open. rows lays it out again on every poll.
        AppHost.idleUntil { rows(growList, 1)[0].findViewById<TextView>(R.id.tv_note_content).text.toString() == "今天施了肥+浇了水" }

        detail.findViewById<View>(R.id.iv_note_delete).performClick()
        // Deleting asks for confirmation first, and the detail screen finishes afterward.
        AppHost.confirm("确定删除笔记？")
        AppHost.idleUntil { detail.isFinishing }
        // The book id is read from the user's first book. The server's note list for that book,
        // read from lastId "0", must now be empty.
        val bookId = AppHost.call("GetPlantDiaryNoteList", "userId" to id, "userToken" to token).getJSONArray("resultMsg").getJSONObject(0).getString("id")
        assertEquals(0, AppHost.call("GetPlantDiaryList", "userId" to id, "userToken" to token, "noteId" to bookId, "lastId" to "0").getJSONArray("resultMsg").length())
        // The grow list empties but stays open.
        assertEquals(0, growList.adapter!!.itemCount)
        assertFalse(grow.isFinishing)
        // Both controllers are destroyed before switching to the second user.
        detailScreen.destroy()
        growScreen.destroy()

        // shared from the list by another user: quest 4 done through the list screen
        val other = logIn("13800060102")
        // The second user's book and note are created directly on the server, so the list screen
        // is opened straight from an Intent carrying plant_id.
        val otherBook = AppHost.call("AddPlantDiaryNote", "userId" to other.first, "userToken" to other.second, "name" to "吊兰").getString("resultMsg")
        AppHost.call("AddPlantDiary", "userId" to other.first, "userToken" to other.second, "noteId" to otherBook, "content" to "新叶")
        val list = Robolectric.buildActivity(PlantGrowNoteActivity::class.java,
            Intent(context, PlantGrowNoteActivity::class.java).putExtra("plant_id", otherBook)).setup().get()
        // Waits for the note row before entering share mode.
        rows(list.findViewById(R.id.rv_grow_note), 1)
        // iv_share puts the list into selection mode, the row's radio button selects the note, and
        // tv_share opens the share dialog.
        list.findViewById<View>(R.id.iv_share).performClick()
        rows(list.findViewById(R.id.rv_grow_note), 1)[0].findViewById<View>(R.id.radio_grow_note).performClick()
        list.findViewById<View>(R.id.tv_share).performClick()
        val otherBefore = points(other)
        shareToWeChat(list)
        AppHost.idleUntil { points(other) == otherBefore + 50 }
    }
}
