/*
 * Robolectric tests that drive the account screens from end to end: the agreement dialog shown by
 * MainActivity, the upgrade offer, SMS registration, password login, a stale login, password reset
 * and WeChat login. Each test starts from the @Before method, which clears the login fields of
 * GlobalValues, and then reads or seeds the "loginToken" shared preferences that the app and these
 * helpers both use. Activities are built with Robolectric and linked in one of two ways: the next
 * screen is built from the Intent the previous one started, or a result is handed back with
 * receiveResult. Server state is checked directly through AppHost.call, and asynchronous work is
 * awaited with a condition passed to AppHost.idleUntil.
 */
package com.example.yizhihui.loginregister

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.text.InputType
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.example.yizhihui.AppHost
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.loginregister.LoginByMobileActivity
import com.example.yizhihui.function.loginregister.RegAgreement
import com.example.yizhihui.function.loginregister.RegByMobileActivity
import com.example.yizhihui.function.loginregister.UserProtocol
import com.example.yizhihui.function.main.MainActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    /**
     * A getter rather than a stored value, so each use reads the application of the current
     * Robolectric run.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * This one file holds the agreement flag and the userId, userToken and isFirstUserLogin values
     * that the tests seed and check.
     */
    private fun prefs() = context.getSharedPreferences("loginToken", Context.MODE_PRIVATE)

    @Before
    fun nobodyLoggedIn() {
        // The value is discarded, so only evaluating the property matters here, and it happens
        // before any activity is built.
        AppHost.backend
        // GlobalValues outlives a test in the same JVM: start each one logged out
        GlobalValues.userLoginId = ""
        GlobalValues.userLoginToken = ""
        GlobalValues.bHasLogined = false
        GlobalValues.isFirstUserLogin = ""
    }

    /**
     * Only the most recent toast is compared, so a matching toast that a newer one has replaced is
     * missed. Polling this is how the tests wait for a server answer.
     */
    private fun toastIs(text: String) = ShadowToast.getTextOfLatestToast() == text

    /**
     * Takes the next Intent the activity started, in start order, and fails unless it targets cls.
     * The call throws if nothing was started or if the Intent has no component.
     */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): Intent {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return intent
    }

    /** Main started after the agreement, nobody logged in: it checks the version, then opens login for result. */
    private fun mainOpeningLogin(): Pair<MainActivity, Intent> {
        // Marking the agreement as already accepted keeps the agreement dialog from appearing, so
        // MainActivity goes straight on.
        prefs().edit().putBoolean("isFirstLoadUserProtocol", false).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var login: Intent? = null
        // The login Intent only arrives after asynchronous work, so the next started activity is
        // polled. The lambda's last expression is the stop condition.
        AppHost.idleUntil { login = shadowOf(main).nextStartedActivity; login != null }
        assertEquals(LoginByMobileActivity::class.java.name, login!!.component!!.className)
        return main to login!!
    }

    /**
     * The pager gets an adapter only when MainActivity shows its tabs. The stale-login test relies
     * on the adapter staying null when login is opened instead.
     */
    private fun tabsShown(main: MainActivity) =
        AppHost.idleUntil { main.findViewById<ViewPager>(R.id.view_pager).adapter != null }

    // J1
    @Test
    fun agreementLinksOpenTheTextsAndAgreeOpensLogin() {
        // No preference is seeded here, so this first start shows the agreement dialog, and that
        // dialog becomes the latest one.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog()

        // Each link starts its text screen without closing the dialog, so the same dialog's views
        // can be clicked one after another.
        dialog.findViewById<TextView>(R.id.tv_user_agreement).performClick()
        next(main, UserProtocol::class.java)
        dialog.findViewById<TextView>(R.id.tv_register_agreement).performClick()
        next(main, RegAgreement::class.java)

        // Agreeing must close the dialog and store the flag as false. The read uses a default of
        // true, so the check only passes if the false value was actually written. Login is opened
        // afterward.
        dialog.findViewById<TextView>(R.id.btn_agree).performClick()
        assertFalse(dialog.isShowing)
        assertFalse(prefs().getBoolean("isFirstLoadUserProtocol", true))
        next(main, LoginByMobileActivity::class.java)
    }

    // J2: the stand-in serves version 1; an install of version 0 is older
    @Test
    fun newerServerVersionOffersTheUpgradeAndDownloadsIt() {
        // The installed version is lowered by editing the package info that Robolectric reports,
        // not by changing the build.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).versionCode = 0
        prefs().edit().putBoolean("isFirstLoadUserProtocol", false).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The version check is asynchronous, so the dialog is polled until the one holding
        // tv_updatever appears.
        AppHost.idleUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_updatever) != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("V1.0", dialog.findViewById<TextView>(R.id.tv_updatever).text.toString())

        // The download needs mounted external storage and the write permission, and both are set
        // before the upgrade is accepted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        dialog.findViewById<TextView>(R.id.btn_upgrade_ok).performClick()
        var install: Intent? = null
        // This wait is given the argument 15, unlike the other waits, and it covers the download
        // and the install step.
        AppHost.idleUntil(15) { install = shadowOf(main).nextStartedActivity; install != null }
        // The install Intent must be a VIEW of an APK whose URI uses the app's FileProvider
        // authority.
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertEquals("com.example.yizhihui.fileprovider", install!!.data!!.authority)
        // single fails unless exactly one file in external storage ends with updata.apk. Its
        // content must include "(1)".
        val apk = Environment.getExternalStorageDirectory().listFiles()!!.single { it.name.endsWith("updata.apk") }
        assertTrue(apk.readText().contains("(1)"))
    }

    // J3
    @Test
    fun registerWithSmsCodeThenLogIn() {
        val phone = "13800010003"
        val reg = Robolectric.buildActivity(RegByMobileActivity::class.java).setup().get()
        reg.findViewById<EditText>(R.id.reg_edit_phone_num).setText(phone)
        reg.findViewById<TextView>(R.id.btn_get_valid_num).performClick()
        // The code is read from AppHost only after the success toast, which means the send request
        // has completed.
        AppHost.idleUntil { toastIs("验证码获取成功") }

        reg.findViewById<EditText>(R.id.edit_check_code).setText(AppHost.smsCode(phone))
        reg.findViewById<EditText>(R.id.edit_confirm_psw).setText("pw3333")
        // This first create click comes before the agreement box is ticked. It must be refused
        // with a toast at once, without any wait.
        reg.findViewById<TextView>(R.id.btn_create_account).performClick()
        assertTrue(toastIs("请选择同意"))
        reg.findViewById<CheckBox>(R.id.checkbox).performClick()
        reg.findViewById<TextView>(R.id.btn_create_account).performClick()
        AppHost.idleUntil { toastIs("注册成功") }

        // On success, login is started with the phone number passed as userPhoneNum, and the
        // registration screen finishes.
        assertEquals(phone, next(reg, LoginByMobileActivity::class.java).getStringExtra("userPhoneNum"))
        assertTrue(reg.isFinishing)
        // Logging in directly with the new password must give retVal "1", which proves the account
        // exists on the server.
        assertEquals("1", AppHost.call("UserPhoneLogin", "userRegPhoneNum" to phone, "userRegPsw" to "pw3333").getString("retVal"))
    }

    // J4
    @Test
    fun logInWithPasswordSavesTheTokenAndMainShowsTheTabs() {
        val phone = "13800010004"
        // The account is created on the server with this password, without going through the
        // registration UI.
        AppHost.registeredUser(phone, "pw4444")
        val (main, loginIntent) = mainOpeningLogin()
        // Login is built from the Intent that MainActivity started, so its result can later be
        // delivered against that same Intent.
        val login = Robolectric.buildActivity(LoginByMobileActivity::class.java, loginIntent).setup().get()
        login.findViewById<EditText>(R.id.edit_phone_num).setText(phone)
        // A wrong password first must produce the wrong-password toast while the screen stays
        // open.
        login.findViewById<EditText>(R.id.edit_password).setText("wrong")
        login.findViewById<TextView>(R.id.btn_login).performClick()
        AppHost.idleUntil { toastIs("密码错误") }

        login.findViewById<EditText>(R.id.edit_password).setText("pw4444")
        login.findViewById<TextView>(R.id.btn_login).performClick()
        // With the right password, the screen finishes with RESULT_OK once the server has
        // answered.
        AppHost.idleUntil { login.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        // Login stores userId, userToken and isFirstUserLogin "1". GetUserInfo must then accept
        // the stored token and return this phone number.
        val id = prefs().getString("userId", "")!!
        val token = prefs().getString("userToken", "")!!
        assertEquals("1", prefs().getString("isFirstUserLogin", ""))
        assertEquals(phone, AppHost.call("GetUserInfo", "userId" to id, "userToken" to token).getJSONObject("resultMsg").getString("phone"))

        // The login result is handed to MainActivity explicitly with receiveResult, after which
        // the tabs must appear.
        shadowOf(main).receiveResult(loginIntent, Activity.RESULT_OK, shadowOf(login).resultIntent)
        tabsShown(main)
    }

    // J4: a login the server no longer knows (retVal 4) at start sends the user to log in again
    @Test
    fun staleLoginAtStartOpensLogin() {
        // Seeds a complete remembered login whose token the server does not accept, with the
        // agreement already marked as accepted.
        prefs().edit().putBoolean("isFirstLoadUserProtocol", false).putString("isPushIdOK", "1")
            .putString("userId", "1").putString("userToken", "stale").putString("isFirstUserLogin", "1").commit()
        val (main, _) = mainOpeningLogin()
        // A null adapter means the tabs were never shown.
        assertEquals(null, main.findViewById<ViewPager>(R.id.view_pager).adapter)
    }

    // J5
    @Test
    fun resetForgottenPasswordWithSmsCode() {
        val phone = "13800010005"
        AppHost.registeredUser(phone, "old555")
        // Built without an Intent, so no phone number is prefilled.
        val login = Robolectric.buildActivity(LoginByMobileActivity::class.java).setup().get()
        // Switches the same screen into reset mode: from here on, edit_password takes the SMS code
        // and btn_login submits the new password.
        login.findViewById<TextView>(R.id.tv_get_back_pwd).performClick()
        login.findViewById<EditText>(R.id.edit_phone_num).setText(phone)
        // The log size taken before the request lets the wait look only at entries added after it.
        val sent = AppHost.backend.log().size
        login.findViewById<TextView>(R.id.btn_get_check_code).performClick()
        // This waits for an SMS line to this phone in the backend's log rather than for a toast.
        AppHost.idleUntil { AppHost.backend.log().drop(sent).any { it.startsWith("SMS to $phone:") } }

        login.findViewById<EditText>(R.id.edit_password).setText(AppHost.smsCode(phone))
        login.findViewById<EditText>(R.id.edit_confirm_psw).setText("new555")
        login.findViewById<TextView>(R.id.btn_login).performClick()
        AppHost.idleUntil { toastIs("密码更新成功") }
        // After the update, the screen returns to login mode: the button shows the login text
        // again and the password field is back to a hidden web-password input.
        assertEquals("登录", login.findViewById<TextView>(R.id.btn_login).text.toString())
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD, login.findViewById<EditText>(R.id.edit_password).inputType)
        // The new password must log in with "1", and the old one must be refused with "0".
        assertEquals("1", AppHost.call("UserPhoneLogin", "userRegPhoneNum" to phone, "userRegPsw" to "new555").getString("retVal"))
        assertEquals("0", AppHost.call("UserPhoneLogin", "userRegPhoneNum" to phone, "userRegPsw" to "old555").getString("retVal"))
    }

    // J6
    @Test
    fun weChatLoginSendsTheAuthRequestAndMainGoesOnWithoutToken() {
        val (main, loginIntent) = mainOpeningLogin()
        val login = Robolectric.buildActivity(LoginByMobileActivity::class.java, loginIntent).setup().get()
        // Counting WXAPIFactory.SENT before the click means only requests sent by this click are
        // looked at.
        val before = WXAPIFactory.SENT.size
        login.findViewById<View>(R.id.iv_login_by_wechat).performClick()

        // Exactly one request must have been sent since the count, and it must be a SendAuth.Req
        // with the user-info scope.
        val req = WXAPIFactory.SENT.drop(before).single() as SendAuth.Req
        assertEquals("snsapi_userinfo", req.scope)
        assertTrue(login.isFinishing)
        // The login screen's own result code is passed on with no data. Main still shows its tabs,
        // and no token has been set.
        shadowOf(main).receiveResult(loginIntent, shadowOf(login).resultCode, null)
        tabsShown(main)
        assertEquals("", GlobalValues.userLoginToken)
    }
}
