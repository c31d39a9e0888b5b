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
import com.example.yizhihui.function.profile.FeedbackHistoryAct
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
    val (id, token) = AppHost.registeredUser(phone)
    RuntimeEnvironment.getApplication().getSharedPreferences("loginToken", Context.MODE_PRIVATE).edit()
        .putBoolean("isFirstLoadUserProtocol", false)
        .putString("userId", id).putString("userToken", token).putString("isFirstUserLogin", "1").commit()
    GlobalValues.userLoginId = id
    GlobalValues.userLoginToken = token
    GlobalValues.bHasLogined = true
    GlobalValues.isFirstUserLogin = "1"
    return id to token
}

/** The texts shown in a list's items, after a layout pass. */
fun shownTexts(list: RecyclerView): List<String> {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 5000)
    val texts = ArrayList<String>()
    fun walk(v: View) {
        if (v is TextView) texts.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    for (i in 0 until list.childCount) walk(list.getChildAt(i))
    return texts
}

fun <T : Activity> next(from: Activity, cls: Class<T>): T {
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(cls.name, intent.component!!.className)
    return Robolectric.buildActivity(cls, intent).setup().get()
}

@RunWith(RobolectricTestRunner::class)
class MeJobsTest {

    // J48
    @Test
    fun sendFeedbackThenSeeItInTheHistory() {
        logIn("13800050001")
        val help = Robolectric.buildActivity(HelpFeedBackAct::class.java).setup().get()
        AppHost.idleUntil { help.findViewById<RecyclerView>(R.id.rcProblem).adapter!!.itemCount > 0 }

        help.findViewById<View>(R.id.btnFeedBack).performClick()
        val form = next(help, ProfileFeedbackActivity::class.java)
        form.findViewById<EditText>(R.id.edit_feedback_content).setText("花棒的湿度读数偶尔不更新")
        form.findViewById<Button>(R.id.btn_feedback_commit).performClick()
        AppHost.idleUntil { form.isFinishing }
        assertEquals("反馈已提交，谢谢", ShadowToast.getTextOfLatestToast())

        help.findViewById<View>(R.id.btnEdit).performClick()
        val history = next(help, FeedbackHistoryAct::class.java)
        val pending = history.findViewById<RecyclerView>(R.id.rcFeedbackHistory)
        AppHost.idleUntil { pending.adapter!!.itemCount > 0 }
        assertTrue(shownTexts(pending).contains("花棒的湿度读数偶尔不更新"))
    }
}
