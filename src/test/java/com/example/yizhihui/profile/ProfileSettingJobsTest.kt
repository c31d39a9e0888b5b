/*
 * Robolectric tests for the settings screens: logging out, cancelling the account, checking for an
 * upgrade, editing the name and signature, and the push switch. loggedIn writes the same prefs and
 * GlobalValues as the shared asUser helper. This file's private next only checks the started
 * activity's class and returns the Intent, so a test can build the target itself. For screens
 * started for a result, the test builds the target from the recorded request and passes its
 * resultCode and resultIntent back with receiveResult.
 */
package com.example.yizhihui.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.example.yizhihui.AppHost
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.loginregister.LoginByMobileActivity
import com.example.yizhihui.function.main.MainActivity
import com.example.yizhihui.function.profile.CheckVersionUpgradeActivity
import com.example.yizhihui.function.profile.Logoff1Activity
import com.example.yizhihui.function.profile.Logoff2Activity
import com.example.yizhihui.function.profile.ProfileSettingActivity
import com.example.yizhihui.function.profile.ProfileSettingModifyUserName
import com.example.yizhihui.function.profile.ProfileSettingModifyUserSignatureActivity
import com.example.yizhihui.function.profile.ProfileSettingPersonalInfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProfileSettingJobsTest {

    /**
     * Read through the getter on each use, so it always refers to the current application.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * The same prefs file that asUser and loggedIn write to.
     */
    private fun prefs() = context.getSharedPreferences("loginToken", Context.MODE_PRIVATE)

    private fun toastIs(text: String) = ShadowToast.getTextOfLatestToast() == text

    /** What login writes: prefs and GlobalValues for a newly registered user. */
    private fun loggedIn(phone: String): Pair<String, String> {
        val (id, token) = AppHost.registeredUser(phone)
        prefs().edit().putString("userId", id).putString("userToken", token).putString("isFirstUserLogin", "1")
            .putBoolean("isFirstLoadUserProtocol", false).commit()
        GlobalValues.userLoginId = id
        GlobalValues.userLoginToken = token
        GlobalValues.bHasLogined = true
        GlobalValues.isFirstUserLogin = "1"
        return id to token
    }

    private fun userInfo(user: Pair<String, String>): JSONObject =
        AppHost.call("GetUserInfo", "userId" to user.first, "userToken" to user.second).getJSONObject("resultMsg")

    /**
     * Unlike the top-level next, this one returns the Intent without building the activity; inside
     * this class it takes the place of that helper.
     */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): Intent {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return intent
    }

    // J7
    @Test
    fun logOutFromSettingsClearsTheLoginAndOpensLogin() {
        loggedIn("13800010007")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pager = main.findViewById<ViewPager>(R.id.view_pager)
        // The adapter of the main pager is set later; page 4 is the profile tab, whose fragment
        // view is used below.
        AppHost.idleUntil { pager.adapter != null }
        pager.currentItem = 4
        // Idling after the page switch lets the fragment create its view before view!! reads it.
        shadowOf(Looper.getMainLooper()).idle()
        val profile = (pager.adapter as FragmentPagerAdapter).getItem(4).view!!

        profile.findViewById<View>(R.id.llProfileSetting).performClick()
        // Settings is started for a result, so the request Intent comes from the for-result queue.
        val request = shadowOf(main).nextStartedActivityForResult.intent
        val settings = Robolectric.buildActivity(ProfileSettingActivity::class.java, request).setup().get()
        settings.findViewById<View>(R.id.tv_exit).performClick()

        assertTrue(settings.isFinishing)
        // Logout leaves empty strings rather than removing the keys, so getString returns "" and
        // not the null default.
        assertEquals("", prefs().getString("userId", null))
        assertEquals("", prefs().getString("userToken", null))
        assertFalse(GlobalValues.bHasLogined)
        // Only after the settings result is passed back to main are the start of the login screen
        // and the reset profile name checked.
        shadowOf(main).receiveResult(request, shadowOf(settings).resultCode, shadowOf(settings).resultIntent)
        next(main, LoginByMobileActivity::class.java)
        assertEquals("点击登录", profile.findViewById<TextView>(R.id.tvProfileName).text.toString())
    }

    // J8
    @Test
    fun cancelAccountFromTheSafetyCenter() {
        loggedIn("13800010008")
        val safety = Robolectric.buildActivity(Logoff1Activity::class.java).setup().get()
        safety.findViewById<View>(R.id.line_log_off).performClick()
        // The cancel row of the safety center starts Logoff2Activity, which is built from that
        // Intent.
        val logoff = Robolectric.buildActivity(Logoff2Activity::class.java, next(safety, Logoff2Activity::class.java)).setup().get()
        logoff.findViewById<View>(R.id.btn_OK).performClick()

        AppHost.idleUntil { toastIs("注销成功") }
        next(logoff, LoginByMobileActivity::class.java)
        // Cancelling also finishes the safety center screen, and the backend then reports the
        // phone number as not registered.
        assertTrue(safety.isFinishing)
        val login = AppHost.call("UserPhoneLogin", "userRegPhoneNum" to "13800010008", "userRegPsw" to "abc123")
        assertEquals("该手机号未注册", login.getString("errMsg"))
    }

    // J9
    @Test
    fun checkForUpgradeByHandSaysAlreadyLatest() {
        // No logged-in user is set up for the upgrade check.
        val check = Robolectric.buildActivity(CheckVersionUpgradeActivity::class.java).setup().get()
        val button = check.findViewById<TextView>(R.id.btn_download_version)
        AppHost.idleUntil { button.text.toString() == "当前已是最新版本" }
        assertEquals("version 1.0", check.findViewById<TextView>(R.id.tv_version_name).text.toString())

        button.performClick()
        // With no newer version, pressing the button only shows a toast, which is checked without
        // waiting.
        assertTrue(toastIs("当前已经是最新的版本"))
    }

    // J10
    @Test
    fun editProfileNameAndSignature() {
        val user = loggedIn("13800010010")
        // The personal info screen gets the name and signature as extras: the current name from
        // the backend and an empty signature.
        val shown = Intent(context, ProfileSettingPersonalInfo::class.java)
            .putExtra("user_name", userInfo(user).getString("userName")).putExtra("user_signature", "")
        val info = Robolectric.buildActivity(ProfileSettingPersonalInfo::class.java, shown).setup().get()

        // Opens one editor for a result, types the text and applies it, then waits for the editor
        // to finish. Its result then goes back to info so that the row shows the new value.
        fun edit(row: Int, cls: Class<out Activity>, field: Int, text: String) {
            info.findViewById<View>(row).performClick()
            val request = shadowOf(info).nextStartedActivityForResult.intent
            val editor = Robolectric.buildActivity(cls, request).setup().get()
            editor.findViewById<EditText>(field).setText(text)
            editor.findViewById<View>(R.id.btn_apply).performClick()
            AppHost.idleUntil { editor.isFinishing }
            shadowOf(info).receiveResult(request, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        }
        edit(R.id.line_modify_user_name, ProfileSettingModifyUserName::class.java, R.id.et_user_name, "Rose keeper")
        edit(R.id.line_modify_user_signature, ProfileSettingModifyUserSignatureActivity::class.java, R.id.et_user_signature, "Roses on the balcony")

        assertEquals("Rose keeper", info.findViewById<TextView>(R.id.text_user_name).text.toString())
        assertEquals("Roses on the balcony", info.findViewById<TextView>(R.id.text_user_signature).text.toString())
        assertEquals("Rose keeper", userInfo(user).getString("userName"))
        assertEquals("Roses on the balcony", userInfo(user).getString("userSignature"))
    }

    // J11
    @Test
    fun pushSwitchFlipsAfterTheServerConfirms() {
        val user = loggedIn("13800010011")
        // bNoticeSwitch is seeded from the backend's receivePush before the screen is built; the
        // next assertion expects a new user's switch to start on.
        GlobalValues.bNoticeSwitch = userInfo(user).getString("receivePush")
        val settings = Robolectric.buildActivity(ProfileSettingActivity::class.java).setup().get()
        val switch = settings.findViewById<Switch>(R.id.switch_notice)
        assertTrue(switch.isChecked)

        switch.performClick()
        // GlobalValues is polled until it turns "0", then both the switch and the backend are
        // checked; the second click below flips everything back to "1".
        AppHost.idleUntil { GlobalValues.bNoticeSwitch == "0" }
        assertFalse(switch.isChecked)
        assertEquals("0", userInfo(user).getString("receivePush"))

        switch.performClick()
        AppHost.idleUntil { GlobalValues.bNoticeSwitch == "1" }
        assertTrue(switch.isChecked)
        assertEquals("1", userInfo(user).getString("receivePush"))
    }
}
