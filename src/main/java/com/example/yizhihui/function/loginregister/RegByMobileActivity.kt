/*
 * Registers a new account by phone number. Every click reaches onClick, which sends the get-code
 * button to getValidNum and the create button to regCreateAccount, and routes the other controls
 * to login, password visibility and two agreement screens. Both requests POST a form-encoded body
 * with an operationCode field to GlobalValues.URL_PATH and read back JSON. A retVal of "1" means
 * success; otherwise errMsg is shown and passed to GlobalValues.handleErrMsg. After a successful
 * registration the number is handed to LoginByMobileActivity and this screen finishes.
 */
package com.example.yizhihui.function.loginregister

import android.content.Intent
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.utils.ToastShow
import com.github.kittinunf.fuel.android.core.Json
import com.github.kittinunf.fuel.httpPost
import com.white.countdownbutton.CountDownButton
import java.net.URLEncoder
import java.util.regex.Pattern

class RegByMobileActivity : ToolBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_reg_by_mobile)

        super.onCreate(savedInstanceState)

        title = "手机号注册"

        initViewAndEvent()
    }
    /**
     * URL-encodes a form value as UTF-8, so characters such as & and = cannot split the POST body
     * into extra fields; for example, a password a&b is sent as a%26b.
     */
    fun urlEncodeByUtf8(s:String):String
    {
        var encodeStr: String = URLEncoder.encode(s, "UTF-8")
        return encodeStr
    }
    /**
     * Checks the phone format first and the agreement checkbox second, stopping with a toast at
     * the first failure. The check code and password are only trimmed, not validated, and the view
     * argument is not read.
     */
    private fun regCreateAccount(view:View){
        //提交注册信息
        var et_phone_num:EditText? = findViewById(R.id.reg_edit_phone_num)
        var phoneNum:String = et_phone_num!!.text.toString().trim()

        if (!checkPhoneNum(phoneNum))
        {
            ToastShow.showToastDlg("输入号码格式错误",context=this)
            return
        }
        var checkbox: CheckBox? = findViewById(R.id.checkbox)
        if (checkbox!!.isChecked == false)
        {
            ToastShow.showToastDlg("请选择同意",context =this )
            return
        }

        var et_validNum:EditText? = findViewById(R.id.edit_check_code)
        var validNum:String = et_validNum!!.text.toString().trim()
        var et_psw:EditText? = findViewById(R.id.edit_confirm_psw)
        var psw:String = et_psw!!.text.toString().trim()

        try {

            // Fuel runs the response lambda later, after the request returns, so this try only
            // catches exceptions thrown while the request is built and queued, not those raised
            // inside the callback.
            GlobalValues.URL_PATH
                    .httpPost()
                    .body("operationCode=UserPhoneReg&"+"userRegPhoneNum=${urlEncodeByUtf8(phoneNum)}&userRegCheckCode=${urlEncodeByUtf8(validNum)}&userRegPsw=${urlEncodeByUtf8(psw)}")
                    .response{request,response,result->
                        when(response.statusCode)
                        {
                            200->{
                                var responseStr = String(response.data)
                                var jsonStr = Json(responseStr)
                                var responseJson = jsonStr.obj()

                                // getString throws if retVal is missing or the body is not a JSON
                                // object, and only the exact string 1 counts as success.
                                var retVal = responseJson.getString("retVal")
                                when(retVal){
                                    "1" ->{
                                        var msg = "注册成功"
                                        var toast: Toast = Toast.makeText(this,msg,Toast.LENGTH_SHORT)
                                        toast.show()
                                        // The shared flag bRegUI2LoginUI is set before the login
                                        // screen is started, so it is already true when that
                                        // activity is created.
                                        GlobalValues.bRegUI2LoginUI = true

                                        // The login screen is prefilled with the number just
                                        // registered, under the extra key userPhoneNum; finish
                                        // then removes this screen so Back does not return to the
                                        // filled-in form.
                                        var intent = Intent(this,LoginByMobileActivity::class.java)
                                        intent.putExtra("userPhoneNum",phoneNum)
                                        startActivity(intent)

                                        finish()
                                    }
                                    else->{
                                        var errMsg = String(response.data)
                                        errMsg = Json(errMsg).obj().getString("errMsg")
                                        ToastShow.showToastDlg(errMsg, context = context)
                                        // errMsg gets a prefix, the method name from the frame at
                                        // index 2 of the current thread's stack trace, before
                                        // retVal and the message go to handleErrMsg.
                                        var curFile = Thread.currentThread().stackTrace[2]
                                        errMsg = "${curFile.methodName}"+":"+errMsg
                                        GlobalValues.handleErrMsg(retVal,errMsg,context = context!!)
                                    }
                                }
                            }
                            else->{
                                // A non-200 body may not be JSON, so parsing is guarded here; a
                                // parse failure is only printed, and showResponseMsg still runs
                                // for every non-200 response.
                                try {
                                    var errMsg = String(response.data)
                                    errMsg = Json(errMsg).obj().getString("errMsg")
                                    ToastShow.showToastDlg(errMsg, context = context)
                                } catch (e: Exception) {
                                    println(e.message)
                                }
                                GlobalValues.showResponseMsg(response,context = context!!)
                            }
                        }
                    }
        }
        catch (e:Exception)
        {
            println(e.message)
        }
    }
    fun hadAAccount(v:View){
        startActivity(Intent(this,LoginByMobileActivity::class.java))
    }
    /**
     * Tracks password visibility for showPassword; it starts false to match the masked field, so
     * the first tap on the eye reveals the password.
     */
    private var isShowPwd = false
    /**
     * Registers the activity itself as click listener on seven controls, and every click then goes
     * to onClick below, so a new control needs both a line here and a branch there.
     */
    fun initViewAndEvent(){
        var mBtnConfirm=findViewById<Button>(R.id.btn_create_account)
        mBtnConfirm.setOnClickListener(this)
        var tv_had_account = findViewById<TextView>(R.id.text_had_account)
        tv_had_account.setOnClickListener(this)
        var validNumView = findViewById<CountDownButton>(R.id.btn_get_valid_num) as CountDownButton
        validNumView.setOnClickListener(this)
        var checkbox = findViewById<CheckBox>(R.id.checkbox) as CheckBox
        checkbox.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_psw_eye).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_user_protocol_1).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_user_protocol_2).setOnClickListener(this)

    }
    fun checkPhoneNum(num:String):Boolean
    {
        // The whole string must be an allowed prefix followed by exactly eight digits; for
        // example, 13812345678 matches via 13[0-9] plus 12345678. Input with spaces or a +86
        // prefix fails because matches checks the entire input.
        var pattern = Pattern.compile("^((13[0-9])|(15[^4])|(18[0-9])|(17[0-8])|(14[5-9])|(166)|(19[8,9])|)\\d{8}$")
        var matcher = pattern.matcher(num)
        return matcher.matches()
    }
    fun getValidNum()
    {
        var phoneNum = findViewById<EditText>(R.id.reg_edit_phone_num).text.trim().toString()
        // The literal 999 passes this check even though it fails checkPhoneNum, and a code request
        // is sent for it.
        if (!checkPhoneNum(phoneNum) &&phoneNum !="999")
        {
            ToastShow.showToastDlg("输入号码格式错误", context = this)
            return
        }
        var getValidNumView = findViewById<CountDownButton>(R.id.btn_get_valid_num)
        // The countdown is enabled before the request is sent, and it is switched off again only
        // when the server answers 200 with a retVal other than 1.
        getValidNumView.setEnableCountDown(true)

        try {
            GlobalValues.URL_PATH
                    .httpPost()
                    .body("operationCode=UserPhoneRegGetCheckCode&userRegPhoneNum=${urlEncodeByUtf8(phoneNum)}")
                    .response{request,response,result->
                        when(response.statusCode)
                        {
                            200->{
                                var responseStr = String(response.data)
                                var jsonStr = Json(responseStr)
                                var retJsonVal = jsonStr.obj()

                                var retVal = retJsonVal.getString("retVal")
                                when(retVal)
                                {
                                    "1" -> {
                                        ToastShow.showToastDlg("验证码获取成功", context = this)
                                    }
                                    else ->{
                                        getValidNumView.setEnableCountDown(false)
                                        var errMsg = String(response.data)
                                        errMsg = Json(errMsg).obj().getString("errMsg")
                                        ToastShow.showToastDlg(errMsg, context = this)
                                        var curFile = Thread.currentThread().stackTrace[2]
                                        errMsg = "${curFile.methodName}"+":"+errMsg
                                        GlobalValues.handleErrMsg(retVal,errMsg,context = this)
                                    }
                                }
                            }
                            else->{
                                //查看网络错误码及描述
                                GlobalValues.showResponseMsg(response,context =this)
                            }
                        }
                    }
        }
        catch (e:Exception)
        {
            e.message
        }
    }
    /**
     * 显示密码
     */
    private fun showPassword() {
        // Changing the transformation method reveals or masks edit_confirm_psw without touching
        // its text, and the eye icon is swapped in the same step so it stays in line with
        // isShowPwd.
        if (!isShowPwd){//当前不可见
            isShowPwd = true
            (findViewById(R.id.edit_confirm_psw) as EditText).transformationMethod = HideReturnsTransformationMethod.getInstance()
            (findViewById(R.id.iv_psw_eye) as ImageView).setImageResource(R.drawable.ic_eye_open3)

        }else{
            isShowPwd = false
            (findViewById(R.id.edit_confirm_psw) as EditText).transformationMethod = PasswordTransformationMethod.getInstance()
            (findViewById(R.id.iv_psw_eye) as ImageView).setImageResource(R.drawable.ic_eye_close3)
        }
    }
    private fun userProtocol()
    {
        startActivity(Intent(this,UserProtocol::class.java))
    }
    private fun regAgreement()
    {
        startActivity(Intent(this, RegAgreement::class.java))
    }

    /**
     * Dispatches by view id to the handlers wired up in initViewAndEvent, then always calls
     * super.onClick, so the base class also sees every click, including ones handled here.
     */
    override fun onClick(v:View) {
        when(v.id)
        {
            R.id.btn_create_account ->{
                regCreateAccount(v)
            }
            R.id.text_had_account ->{
                hadAAccount(v)
            }
            R.id.btn_get_valid_num ->{
                getValidNum()
            }
            R.id.checkbox ->{
                checkBox()
            }
            R.id.iv_psw_eye ->{
                showPassword()
            }
            R.id.tv_user_protocol_1 ->{
                userProtocol()
            }
            R.id.tv_user_protocol_2 ->{
                regAgreement()
            }
        }
        super.onClick(v)
    }

    private fun checkBox() {
    }

    var validNumFromServer:String = ""
}
