/*
 * Robolectric tests for the profile screens (feedback, messages, follows, own posts and clearing
 * the cache), plus top-level helpers that PointsJobsTest also calls. The helpers make the app see
 * a logged-in user by writing the same SharedPreferences keys and GlobalValues fields. They also
 * call backend operations through AppHost as that user, and they drive a RecyclerView by forcing a
 * layout pass before reading or clicking its items. Each test first seeds backend data, then
 * builds activities with setup() and polls AppHost.idleUntil for loads that finish later. It
 * follows navigation by taking the next started Intent from the activity's shadow.
 */
package com.example.yizhihui.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.example.yizhihui.AppHost
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.os.Looper
import com.example.yizhihui.function.dialog.CommonConfirmDialog
import com.example.yizhihui.function.huatan.FlowerbedPostDetailAct
import com.example.yizhihui.function.profile.FeedbackHistoryAct
import com.example.yizhihui.function.profile.ProfileDynamic
import com.example.yizhihui.function.profile.ProfileFoucsActivity
import com.example.yizhihui.function.profile.ProfileMessageAct
import com.example.yizhihui.function.profile.ProfileSettingActivity
import org.json.JSONArray
import org.robolectric.shadows.ShadowDialog
import com.example.yizhihui.function.profile.HelpFeedBackAct
import com.example.yizhihui.function.profile.ProfileFeedbackActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Logs [phone] in as the login screen does; returns (id, token). */
fun logIn(phone: String): Pair<String, String> {
    // registeredUser gives an (id, token) pair for the phone; asUser then sets that user as logged
    // in without going through the login screen.
    val (id, token) = AppHost.registeredUser(phone)
    asUser(id, token)
    return id to token
}

/** The app's logged-in state for the user [id] with [token]. */
fun asUser(id: String, token: String) {
    // commit() writes at once, so activities built right after this call already see the id, the
    // token and the two first-run flags.
    RuntimeEnvironment.getApplication().getSharedPreferences("loginToken", Context.MODE_PRIVATE).edit()
        .putBoolean("isFirstLoadUserProtocol", false)
        .putString("userId", id).putString("userToken", token).putString("isFirstUserLogin", "1").commit()
    // The same id and token go into the in-memory GlobalValues, so that state matches what was
    // just written to prefs.
    GlobalValues.userLoginId = id
    GlobalValues.userLoginToken = token
    GlobalValues.bHasLogined = true
    GlobalValues.isFirstUserLogin = "1"
}

/** Posts [op] to the backend as the user (id to token) and returns its resultMsg. */
fun callAs(user: Pair<String, String>, op: String, vararg fields: Pair<String, String>) =
    AppHost.call(op, "userId" to user.first, "userToken" to user.second, *fields).get("resultMsg")

/** The view of the dialog fragment of [cls] that [activity] shows. */
fun dialogView(activity: android.support.v4.app.FragmentActivity, cls: Class<*>): View? =
    (activity.supportFragmentManager.findFragmentByTag(cls.simpleName) as android.support.v4.app.Fragment?)?.view

/** Clicks the view [id] in the [position]th item of [list]. */
fun clickItem(list: RecyclerView, position: Int, id: Int) {
    // shownTexts is called here only for its measure and layout pass, which creates the view
    // holders; without it findViewHolderForAdapterPosition can return null and the !! throws.
    shownTexts(list)
    list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id).performClick()
}

/** The texts shown in a list's items, after a layout pass. */
fun shownTexts(list: RecyclerView): List<String> {
    // A fixed exact size of 1080x5000 lays out and binds the items; items that do not fit in 5000
    // pixels are not created, and their texts are missing from the result.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 5000)
    val texts = ArrayList<String>()
    // Depth-first walk that adds the text of every TextView in each item, in child order; Buttons
    // and EditTexts count too, since they extend TextView.
    fun walk(v: View) {
        if (v is TextView) texts.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    // Only attached children are walked, so the result covers the laid-out items, not the whole
    // adapter.
    for (i in 0 until list.childCount) walk(list.getChildAt(i))
    return texts
}

/**
 * Takes the next Intent that the from activity started, asserts that it targets cls, and builds
 * that activity from the same Intent, so its extras carry over. If nothing was started, reading
 * the component fails.
 */
fun <T : Activity> next(from: Activity, cls: Class<T>): T {
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(cls.name, intent.component!!.className)
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/**
 * Each test registers its users under phone numbers that no other test uses.
 */
@RunWith(RobolectricTestRunner::class)
class MeJobsTest {

    // J48
    @Test
    fun sendFeedbackThenSeeItInTheHistory() {
        logIn("13800050001")
        // The problem list must be loaded before the buttons on the help page are used.
        val help = Robolectric.buildActivity(HelpFeedBackAct::class.java).setup().get()
        AppHost.idleUntil { help.findViewById<RecyclerView>(R.id.rcProblem).adapter!!.itemCount > 0 }

        help.findViewById<View>(R.id.btnFeedBack).performClick()
        val form = next(help, ProfileFeedbackActivity::class.java)
        form.findViewById<EditText>(R.id.edit_feedback_content).setText("花棒的湿度读数偶尔不更新")
        form.findViewById<Button>(R.id.btn_feedback_commit).performClick()
        // Submitting happens in the background; the form finishes itself when it is done, and only
        // then is the toast checked.
        AppHost.idleUntil { form.isFinishing }
        assertEquals("反馈已提交，谢谢", ShadowToast.getTextOfLatestToast())

        // btnEdit on the help page opens the feedback history, which is polled until it holds
        // items.
        help.findViewById<View>(R.id.btnEdit).performClick()
        val history = next(help, FeedbackHistoryAct::class.java)
        val pending = history.findViewById<RecyclerView>(R.id.rcFeedbackHistory)
        AppHost.idleUntil { pending.adapter!!.itemCount > 0 }
        assertTrue(shownTexts(pending).contains("花棒的湿度读数偶尔不更新"))
    }

    /**
     * Reads the TextView id in activity a as a String.
     */
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    // J47
    @Test
    fun messagesShowRepliesAndSystemNoticesAndOpenThePost() {
        // Seeds a post by me, a comment on it from a second user and a system message, all before
        // the message screen is built.
        val me = logIn("13800050070")
        // The resultMsg of setForumPost is a JSONObject that holds the new postId, which is
        // checked later against the detail Intent.
        val postId = (callAs(me, "setForumPost", "tabId" to "2", "postTextContent" to "我的月季开花了") as org.json.JSONObject).getString("postId")
        callAs(AppHost.registeredUser("13800050071"), "DashboardListItemSend", "id" to postId, "commentInfo" to "真漂亮")
        AppHost.call("AdminSendSystemMessage", "userId" to me.first, "title" to "通知", "content" to "花盒固件已更新")

        val messages = Robolectric.buildActivity(ProfileMessageAct::class.java).setup().get()
        val pager = messages.findViewById<ViewPager>(R.id.viewpager)
        // Takes the RecyclerView from each of the first two pager pages; view!! requires the
        // fragments returned by getItem to already have their views after setup().
        val pages = (0..1).map { (pager.adapter as FragmentPagerAdapter).getItem(it).view!!.findViewById<RecyclerView>(R.id.rcProfileMessage) }
        // One comment was sent, so exactly one reply row is expected on the first page.
        AppHost.idleUntil { pages[0].adapter!!.itemCount == 1 }
        assertTrue(shownTexts(pages[0]).contains("真漂亮"))
        // The reply row must show a timestamp of the form yyyy-MM-dd HH:mm:ss followed by the
        // fixed reply phrase.
        assertTrue(shownTexts(pages[0]).any { Regex("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2} 回复了我的花秀").matches(it) })
        // The notices page is selected, then polled until the system message text appears.
        pager.currentItem = 1
        AppHost.idleUntil { shownTexts(pages[1]).contains("花盒固件已更新") }

        // Clicking the reply row must start FlowerbedPostDetailAct with the seeded postId as its
        // extra.
        clickItem(pages[0], 0, R.id.llItem)
        val detail = shadowOf(messages).nextStartedActivity
        assertEquals(FlowerbedPostDetailAct::class.java.name, detail.component!!.className)
        assertEquals(postId, detail.getStringExtra(FlowerbedPostDetailAct.FLOWERBEDPOSTID))
    }

    // J49
    @Test
    fun unfollowAndFollowAgainFromMyFollows() {
        val me = logIn("13800050080")
        val friend = AppHost.registeredUser("13800050081")
        // Follows the friend through the backend, so the follow list starts with exactly one
        // entry.
        callAs(me, "SetFocusUser", "id" to friend.first)
        val follows = Robolectric.buildActivity(ProfileFoucsActivity::class.java).setup().get()
        val list = follows.findViewById<RecyclerView>(R.id.rcFocus)
        AppHost.idleUntil { list.adapter!!.itemCount == 1 }
        assertTrue(shownTexts(list).contains("花友0081"))

        // The first click on the follow button asks for confirmation; idling the main looper lets
        // the dialog fragment be added, so dialogView can find it by its tag.
        clickItem(list, 0, R.id.tv_focus_user)
        shadowOf(Looper.getMainLooper()).idle()
        dialogView(follows, CommonConfirmDialog::class.java)!!.findViewById<View>(R.id.btnPositive).performClick()
        // After unfollowing, the row stays in the list and its button shows add_subscribe, while
        // the backend follow list is empty.
        AppHost.idleUntil { shownTexts(list).contains(follows.getString(R.string.add_subscribe)) }
        assertEquals(0, (callAs(me, "GetFocusUserList", "lastId" to "0") as JSONArray).length())
        // The second click is not confirmed through any dialog; the test only waits for the
        // backend list to hold one user again.
        clickItem(list, 0, R.id.tv_focus_user)
        AppHost.idleUntil { (callAs(me, "GetFocusUserList", "lastId" to "0") as JSONArray).length() == 1 }
    }

    // J50
    @Test
    fun myPostsAreListedAndOpenTheirDetail() {
        val me = logIn("13800050090")
        // Two posts go to tabs 2 and 3; the assertion below expects only the tab 2 post in this
        // list.
        val postId = (callAs(me, "setForumPost", "tabId" to "2", "postTextContent" to "新换的花盆") as org.json.JSONObject).getString("postId")
        callAs(me, "setForumPost", "tabId" to "3", "postTextContent" to "叶子发黄怎么办")
        val mine = Robolectric.buildActivity(ProfileDynamic::class.java).setup().get()
        val list = mine.findViewById<RecyclerView>(R.id.rv_profile_dynamic)
        AppHost.idleUntil { list.adapter!!.itemCount > 0 }
        val shown = shownTexts(list)
        assertTrue(shown.contains("新换的花盆") && !shown.contains("叶子发黄怎么办"))
        // Position 0 must be the tab 2 post, because the detail Intent is checked against its
        // postId.
        clickItem(list, 0, R.id.tv_post_content)
        val detail = shadowOf(mine).nextStartedActivity
        assertEquals(FlowerbedPostDetailAct::class.java.name, detail.component!!.className)
        assertEquals(postId, detail.getStringExtra(FlowerbedPostDetailAct.FLOWERBEDPOSTID))
    }

    // J51
    @Test
    fun clearCacheAfterConfirmingShowsZero() {
        logIn("13800050095")
        val settings = Robolectric.buildActivity(ProfileSettingActivity::class.java).setup().get()
        // Clearing the cache opens a dialog; its confirm button is found by its visible text, and
        // single() fails if no view or more than one view matches.
        settings.findViewById<View>(R.id.line_clear_cache).performClick()
        val confirm = ArrayList<View>()
        ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(confirm, "确认", View.FIND_VIEWS_WITH_TEXT)
        confirm.single().performClick()
        // No idle wait follows the confirm click, so the label must read 0M as soon as the click
        // returns.
        assertEquals("0M", text(settings, R.id.text_clear_cache))
    }
}
