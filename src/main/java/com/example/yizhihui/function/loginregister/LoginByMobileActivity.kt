/*
 * Handles phone-number login, password reset by SMS code, and the WeChat login hand-off for one
 * screen, all over form-encoded POSTs to a single server address. The boolean bUpdatePsw switches
 * the screen between login mode and reset mode; it decides what the main button sends and what the
 * back key does. A successful login stores the id and token in GlobalValues and in the
 * "loginToken" preferences, then starts the push-id upload and the gateway lookup, which read
 * those stored values. It also tells the home, dashboard and profile handlers to refresh. The
 * activity finishes once the push-id call returns, whether it succeeded or failed.
 */
package com.example.yizhihui.function.loginregister

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.InputType
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.example.pushmodule.PushUtils
import com.example.yizhihui.R
import com.example.yizhihui.event.UserExitOperationEvent
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.main.DashboardFragment
import com.example.yizhihui.function.main.HomeFragment
import com.example.yizhihui.function.main.ProfileFragment
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.param.SetPushFactionParam
import com.example.yizhihui.utils.ToastShow
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.net.URLEncoder
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_login_by_mobile.*

import org.json.JSONObject

class LoginByMobileActivity : ToolBarActivity() {
    var progress: ProgressDialog? = null
    /**
     * True while the screen is in password-reset mode. onGetBackpassword sets it, and showLoginUI
     * and a successful loginUpdatePsw clear it; onByMobileLogin and onKeyDown branch on it.
     */
    var bUpdatePsw = false
    private var isShowPwd = false
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_login_by_mobile)

        super.onCreate(savedInstanceState)
        // A caller that passes exit_system=true gets the screen without the close control.
        if (intent.getBooleanExtra("exit_system", false)) {
            var lineClose = findViewById<LinearLayout>(R.id.btn_close_activaty)
            lineClose.visibility = View.GONE
        }

        initViewAndEvent()

        // apiWx must be created and registered here, before wxLogin can run, because it is
        // lateinit and reading it earlier would throw.
        apiWx = WXAPIFactory.createWXAPI(this, APP_ID, true)
        apiWx.registerApp(APP_ID)
    }
    lateinit var apiWx: IWXAPI
    fun checkPhoneNum(num: String): Boolean {
        // Accepts an 11-digit number made of a listed prefix plus eight digits, for example
        // "13812345678" (prefix 138, then 12345678); any spaces or letters make the match fail.
        val regex = "^((13[0-9])|(15[^4])|(18[0-9])|(17[0-8])|(14[5-9])|(166)|(19[8,9])|)\\d{8}$"
        //java.util.regex.Pattern
        val p = Pattern.compile(regex)
        //java.util.regex.Matcher
        val m = p.matcher(num)
        return m.matches()
    }

    /**
     * Each handler gets its own new Message because Android refuses to queue a Message instance
     * that is already in a queue. Handlers that are still null are skipped.
     */
    private fun sendUpdateMsg() {
        if (GlobalValues.bIsExitOperation) {
            post(UserExitOperationEvent())
        }
        var msg = Message()
        msg.what = 1
        if (HomeFragment.mHomeMsgHandler != null) {
            HomeFragment.mHomeMsgHandler!!.sendMessage(msg)
        }
        msg = Message()
        msg.what = 1
        if (DashboardFragment.mDashboardMsgHandler != null) {
            if (DashboardFragment.mDashboardMsgHandler != null) {
                DashboardFragment.mDashboardMsgHandler!!.sendMessage(msg)
            }
        }

        msg = Message()
        msg.what = 1
        if (ProfileFragment.mProfileMsgHandler != null) {
            if (ProfileFragment.mProfileMsgHandler != null) {
                ProfileFragment.mProfileMsgHandler!!.sendMessage(msg)
            }
        }
    }

    //参数为服务器返回的有用信息
    fun handleAfterLoginSuccess(id: String, token: String, noticeSwitch: String) {
        // Sets the in-memory session first, because getGwIDAndSave builds its request from
        // GlobalValues.userLoginId and userLoginToken.
        GlobalValues.userLoginId = id
        GlobalValues.userLoginToken = token

        GlobalValues.bHasLogined = true
        GlobalValues.isFirstUserLogin = "1"

        var sharedPreferences = getSharedPreferences("loginToken", Activity.MODE_PRIVATE)
        var editor = sharedPreferences.edit()
        editor.putString("userId", id)
        editor.putString("userToken", token)
        editor.putString("isFirstUserLogin", GlobalValues.isFirstUserLogin)
        // commit() writes synchronously, so the id and token are on disk before any of the network
        // calls below start.
        editor.commit()
        // Both network calls run asynchronously. setResult runs right away, so RESULT_OK is in
        // place before sendPushId's callback calls finish().
        sendPushId()
        getGwIDAndSave()
        sendUpdateMsg()

        setResult(RESULT_OK, intent)
    }

    //将推送的注册id告诉服务器
    private fun sendPushId() {
        // Sends the push client id and registration type from PushUtils, so the server can address
        // this device.
        var setPushFactionParam = SetPushFactionParam()
        setPushFactionParam.clientid = PushUtils.getRegisterId()
        setPushFactionParam.faction = PushUtils.getRegisterType()
        HttpRequest.httpGet(this, setPushFactionParam, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                Log.e("jzySendPushSuc", response)
                var sharedPreferences = getSharedPreferences("loginToken", Activity.MODE_PRIVATE)
                var editor = sharedPreferences.edit()
                editor.putString("isPushIdOK", "1")
                editor.commit()
                // finish() runs in both the success and failure branches, so the login screen
                // closes whatever the push-id outcome; isPushIdOK ("1" or "0") records which one
                // happened.
                finish()
            }

            override fun onFail(code: Int, errorMessage: String) {
                Log.e("jzySendPushFail", errorMessage)
                var sharedPreferences = getSharedPreferences("loginToken", Activity.MODE_PRIVATE)
                var editor = sharedPreferences.edit()
                editor.putString("isPushIdOK", "0")
                editor.commit()
                finish()
            }
        })
    }

    /**
     * Asks the server for the user's gateway info and keeps the server id and hardware id of the
     * returned gateway. Only the hardware id is persisted.
     */
    fun getGwIDAndSave() {
        try {
            Fuel.post(
                serverIP
            )
                .body(
                    "operationCode=GetGwInfo" +
                            "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                            "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")
                )
                .response { request, response, result ->
                    if (response.statusCode != 200) {
                        // A non-200 reply shows the code with the HTTP message, for example
                        // "500(Internal Server Error)", and nothing is stored.
                        Toast.makeText(
                            context,
                            response.statusCode.toString() + "(" + response.responseMessage + ")",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        var resultStr = String(response.data) //UTF-8
                        val retVal = Json(resultStr!!).obj().getString("retVal")
                        when (retVal) {
                            "1" -> {
                                // resultMsg arrives as a string holding a JSON array, so it is
                                // read as a string and parsed a second time.
                                resultStr = String(response.data) //UTF-8
                                //必须将取出来的值放到一个json变量中才能找到数组对象
                                val gwArray: JSONArray? = JSON.parseArray(
                                    JSONObject(resultStr).getString(
                                        "resultMsg"
                                    )
                                )

                                // Every array element overwrites the same two globals, so with two
                                // gateways the ids of the second one remain. An empty or null
                                // array leaves the earlier values, and those earlier values are
                                // still written below.
                                if ((gwArray != null) && (gwArray.size > 0)) {
                                    for (i in 0 until gwArray.size) {
                                        val gwJson = gwArray.get(i).toString()
                                        val gwObj = JSONObject(gwJson)
                                        GlobalValues.gwIdFromServer = gwObj.getString("gwServerId")
                                        GlobalValues.gwIdFromHardware =
                                            gwObj.getString("gwHardwareId")
                                    }
                                }
                                val sharedPreferences = getSharedPreferences(
                                    "loginToken",
                                    Activity.MODE_PRIVATE
                                )
                                val editor = sharedPreferences.edit()
                                editor.putString("gwIdFromHardware", GlobalValues.gwIdFromHardware)
                                editor.commit()
                            }
                            else -> {
                                val resultStr = String(response.data) //UTF-8
                                var errMsg = Json(resultStr).obj().getString("errMsg")
                                // The error label is the method name two frames up the current
                                // thread's stack, followed by the server's errMsg.
                                GlobalValues.handleErrMsg(
                                    retVal,
                                    Thread.currentThread().stackTrace[2].methodName + ":" + errMsg,
                                    this
                                )
                            }
                        }
                    }
                }
        } catch (exception: Exception) {
            var msg = exception.message
        }
    }

    /**
     * Sends the phone number and password with GlobalValues.GTClientid and phoneType "1". Every
     * field is URL-encoded, so characters like & or = in a password cannot split the form body.
     */
    private fun loginDirectly(phoneNum: String, psw: String) {
        try {
            Fuel.post(
                serverIP
            )
                .body(
                    "operationCode=UserPhoneLogin" +
                            "&userRegPhoneNum=" + URLEncoder.encode(phoneNum, "UTF-8") +
                            "&userRegPsw=" + URLEncoder.encode(psw, "UTF-8") +
                            "&clientId=" + URLEncoder.encode(GlobalValues.GTClientid, "UTF-8") +
                            "&phoneType=" + URLEncoder.encode("1", "UTF-8")
                )
                .response { request, response, result ->
                    if (response.statusCode != 200) {
                        GlobalValues.showResponseMsg(response, this)
                    } else {
                        var resultStr = String(response.data) //UTF-8
                        val retVal = Json(resultStr!!).obj().getString("retVal")
                        when (retVal) {
                            "1" -> {
                                resultStr = String(response.data) //UTF-8
                                // resultMsg is itself a JSON string, so it is parsed again to read
                                // id and token. A missing key throws inside the callback, outside
                                // this try.
                                var resultMsg = Json(resultStr).obj().getString("resultMsg")
                                var userId = Json(resultMsg).obj().getString("id")
                                var userToken = Json(resultMsg).obj().getString("token")
                                // An empty third argument is passed; the login then follows the
                                // handleAfterLoginSuccess path.
                                handleAfterLoginSuccess(userId, userToken, "")
                            }
                            else -> {
                                val resultStr = String(response.data) //UTF-8
                                var errMsg = Json(resultStr).obj().getString("errMsg")
                                // The user sees errMsg in a dialog, and handleErrMsg gets retVal
                                // so it can react to the code.
                                ToastShow.showToastDlg(errMsg, this)
                                GlobalValues.handleErrMsg(
                                    retVal,
                                    Thread.currentThread().stackTrace[2].methodName + ":" + errMsg,
                                    this
                                )
                            }
                        }
                    }
                }
        } catch (exception: Exception) {
            var msg = exception.message
            Log.e(TAG, "loginDirectly(),error msg = " + exception.message)
        }

    }

    /**
     * Here psw is the new password and checkCode is the SMS code. onByMobileLogin passes them in
     * that order from the two fields.
     */
    private fun loginUpdatePsw(phoneNum: String, psw: String, checkCode: String) {
        try {
            Fuel.post(
                serverIP
            )
                .body(
                    "operationCode=UserUpdatePsw" +
                            "&userRegPhoneNum=" + URLEncoder.encode(phoneNum, "UTF-8") +
                            "&userUpdatePsw=" + URLEncoder.encode(psw, "UTF-8") +
                            "&checkCode=" + URLEncoder.encode(checkCode, "UTF-8")
                )
                .response { request, response, result ->
                    if (response.statusCode != 200) {
                        GlobalValues.showResponseMsg(response, this)
                    } else {
                        var resultStr = String(response.data) //UTF-8
                        val retVal = Json(resultStr!!).obj().getString("retVal")
                        when (retVal) {
                            "1" -> {
                                var toast: Toast = Toast.makeText(this, "密码更新成功", Toast.LENGTH_SHORT)
                                toast.show()

                                // Clearing the flag means the next btn_login tap logs in with the
                                // new password instead of sending another reset.
                                bUpdatePsw = false

                                edit_password.hint = Editable.Factory.getInstance().newEditable("密码")
                                edit_password.text = Editable.Factory.getInstance().newEditable("")
                                // Restores masked password input after reset mode had switched
                                // this field to phone-style digits for the check code.
                                edit_password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
                                btn_get_check_code.visibility = View.INVISIBLE
                                line_new_psw.visibility = View.GONE
                                line1.visibility = View.GONE
                                line2.visibility = View.GONE
                                btn_login.text = "登录"
                            }
                            else -> {
                                val resultStr = String(response.data) //UTF-8
                                var errMsg = Json(resultStr).obj().getString("errMsg")
                                GlobalValues.handleErrMsg(
                                    retVal,
                                    Thread.currentThread().stackTrace[2].methodName + ":" + errMsg,
                                    this
                                )
                            }
                        }
                    }
                }
        } catch (exception: Exception) {
            var msg = exception.message
        }

    }

    private fun onByMobileLogin() {
        // Trimming removes surrounding spaces, so " 13812345678 " passes the format check as
        // "13812345678".
        var phoneNum = edit_phone_num.text.toString().trim()
        // 找回密码模式下此输入框为校验码
        var psw = edit_password.text.toString().trim()
        var newPsw = edit_confirm_psw.text.toString().trim()
        // The number is checked in both modes, so a badly formatted number never reaches the
        // server.
        if (!checkPhoneNum(phoneNum)) {
            ToastShow.showToastDlg("输入号码格式错误", this)
            return
        }
        // In login mode newPsw is read but not sent. In reset mode edit_password holds the check
        // code and edit_confirm_psw holds the new password.
        if (bUpdatePsw != true) {
            loginDirectly(phoneNum, psw)
        } else {
            loginUpdatePsw(phoneNum, newPsw, psw)
        }
    }

    private fun onByMobileReg() {
        println("-------------reg------------------")
        var intent: Intent = Intent(this, RegByMobileActivity::class.java)
        startActivity(intent)
    }

    private fun initViewAndEvent() {
        // The hardware-acceleration flag is set only from API level 28 up; older devices keep
        // their default.
        if (Build.VERSION.SDK_INT >= 28) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
            )
        }
        // Each listener is the activity itself, so every tap goes through onClick's when on the
        // view id.
        btn_login.setOnClickListener(this)
        text_reg.setOnClickListener(this)
        btn_get_check_code.setOnClickListener(this)
        tv_get_back_pwd.setOnClickListener(this)
        iv_psw_eye.setOnClickListener(this)
        iv_login_by_wechat.setOnClickListener(this)
    }

    /**
     * Reuses edit_password as the check-code field. It clears the typed text and switches to phone
     * input, so a password is never sent as a code.
     */
    private fun onGetBackpassword() {
        edit_password.hint = Editable.Factory.getInstance().newEditable("校验码")
        edit_password.text = Editable.Factory.getInstance().newEditable("")
        edit_password.inputType = InputType.TYPE_CLASS_PHONE

        // Setting reset mode makes btn_login send UserUpdatePsw and makes the back key return to
        // login instead of closing the app.
        bUpdatePsw = true
        include.visibility = View.VISIBLE
        setTitle("忘记密码")
        line_new_psw.visibility = View.VISIBLE
        text_reg.visibility = View.INVISIBLE
        line2.visibility = View.VISIBLE
        btn_get_check_code.visibility = View.VISIBLE
        tv_get_back_pwd.visibility = View.INVISIBLE
        btn_login.text = "完成"
        line_login_tip.visibility = View.INVISIBLE
        line_login_mode.visibility = View.INVISIBLE
    }

    /**
     * Mirrors onGetBackpassword: it restores the masked password field, clears reset mode and puts
     * the login-only controls back.
     */
    private fun showLoginUI() {
        edit_password.hint = Editable.Factory.getInstance().newEditable("密码")
        edit_password.text = Editable.Factory.getInstance().newEditable("")
        edit_password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD

        bUpdatePsw = false
        include.visibility = View.INVISIBLE
        line_new_psw.visibility = View.GONE
        text_reg.visibility = View.VISIBLE
        line2.visibility = View.INVISIBLE
        btn_get_check_code.visibility = View.INVISIBLE
        tv_get_back_pwd.visibility = View.VISIBLE
        btn_login.text = "登录"
        line_login_tip.visibility = View.VISIBLE
        line_login_mode.visibility = View.VISIBLE
    }

    private fun getCheckCode() {
        var phoneNum = edit_phone_num.text.toString().trim()
        if (!checkPhoneNum(phoneNum)) {
            ToastShow.showToastDlg("输入号码格式错误", this)
            return
        }
        // The countdown starts before the request is sent, so a second tap cannot fire during the
        // request.
        btn_get_check_code.setEnableCountDown(true)
        //发送以获取短信校验码
        try {
            Fuel.post(
                serverIP
            )
                .body(
                    "operationCode=UserGetbackPsw" +
                            "&userRegPhoneNum=" + URLEncoder.encode(phoneNum, "UTF-8")
                )
                .response { request, response, result ->
                    if (response.statusCode != 200) {
                        GlobalValues.showResponseMsg(response, this)
                    } else {
                        var resultStr = String(response.data) //UTF-8
                        val retVal = Json(resultStr!!).obj().getString("retVal")
                        // On "1" nothing more happens, and the countdown keeps running until it
                        // ends on its own.
                        when (retVal) {
                            "1" -> {
                                //发送成功，倒计时继续
                            }
                            else -> {
                                val resultStr = String(response.data) //UTF-8
                                var errMsg = Json(resultStr).obj().getString("errMsg")
                                GlobalValues.handleErrMsg(
                                    retVal,
                                    Thread.currentThread().stackTrace[2].methodName + ":" + errMsg,
                                    this
                                )
                                //出错，用户应该重新获取
                                btn_get_check_code.removeCountDown()
                                ToastShow.showToastDlg(errMsg, this)
                            }
                        }
                    }
                }
        } catch (exception: Exception) {
            var msg = exception.message
        }
    }

    /**
     * Toggles only edit_confirm_psw, the new-password field, between plain and masked text, and
     * swaps the eye icon to match; isShowPwd holds the current state.
     */
    private fun showPassword() {
        if (!isShowPwd) {
            isShowPwd = true
            edit_confirm_psw.transformationMethod = HideReturnsTransformationMethod.getInstance()
            iv_psw_eye.setImageResource(R.drawable.ic_eye_open3)
        } else {
            isShowPwd = false
            edit_confirm_psw.transformationMethod = PasswordTransformationMethod.getInstance()
            iv_psw_eye.setImageResource(R.drawable.ic_eye_close3)
        }
    }

    /**
     * Only delegates to the base class; no request codes are handled here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun wxLogin() {

        // Without the WeChat client installed, the user is told so and no request is sent.
        if (apiWx.isWXAppInstalled() === false) {

            ToastShow.showToastDlg("您还未安装微信客户端！", this)

            return

        }

        //微信授权登录

        val req = SendAuth.Req()

        // The snsapi_userinfo scope asks WeChat for user-info authorization. The state value is
        // returned with the reply, so the reply can be matched to this request.
        req.scope = "snsapi_userinfo"

        req.state = "app_wechat"

        apiWx.sendReq(req)

        // The activity closes right after sending, so this screen never receives the WeChat reply.
        finish()

    }
    private fun loginByWechat(){
        wxLogin()
    }
    private fun loginByQQ(){

    }
    private fun loginByWeibo(){

    }

    /**
     * Dispatches on the tapped view id; the close button leaves reset mode rather than closing the
     * screen.
     */
    override fun onClick(v: View) {
        println("===========================")
        when (v.id) {
            R.id.btn_login -> onByMobileLogin()
            R.id.text_reg -> onByMobileReg()
            R.id.btn_get_check_code -> getCheckCode()
            R.id.btn_close_activaty -> showLoginUI()
            R.id.tv_get_back_pwd -> onGetBackpassword()
            R.id.iv_psw_eye -> showPassword()
            R.id.iv_login_by_wechat -> loginByWechat()
            R.id.iv_login_by_qq -> loginByQQ()
            R.id.iv_login_by_weibo -> loginByWeibo()
            else -> {
                println("view.id = " + { v.id })
                println("http://192.168.0.1")
            }
        }
    }

    /**
     * Handler() binds to the calling thread's looper. The process exit is queued 100 ms later,
     * after the finish() issued just before it.
     */
    fun closeAPP() {
        val handler = Handler()
        handler.postDelayed({ System.exit(0) }, 100)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // repeatCount == 0 ignores the repeat events from a held key, so one press acts once.
        // Returning true consumes the key so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.repeatCount == 0) {
            Log.v(TAG, "\n key event( KEYCODE_BACK )\n")

            // In reset mode back only returns to the login form. Otherwise the screen finishes and
            // the whole process exits.
            if (bUpdatePsw) {
                showLoginUI()
            } else {
                finish()
                closeAPP()
            }

            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * Only delegates to the base class; nothing here is released.
     */
    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Used as the log tag in loginDirectly and onKeyDown.
     */
    private val TAG = "LoginByMobileActivity"

    companion object {
        /**
         * Passed to createWXAPI and registerApp in onCreate.
         */
        private const val APP_ID = "YOUR_WECHAT_APP_ID"
        /**
         * Every request in this class posts to this single address; the operation is chosen by the
         * operationCode field in the body.
         */
        private const val serverIP = GlobalValues.URL_PATH
    }
}
