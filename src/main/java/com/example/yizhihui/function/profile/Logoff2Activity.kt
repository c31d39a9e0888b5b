/*
 * Confirmation screen for cancelling the account. OK posts a form body with an operation code and
 * the URL-encoded user id and token to GlobalValues.URL_PATH through Fuel. A non-200 status goes
 * to showResponseMsg. Otherwise retVal "1" shows a toast, clears the registered activities and
 * opens mobile login, while any other retVal is passed with errMsg to handleErrMsg. Cancel only
 * clears the registered activities.
 */
package com.example.yizhihui.function.profile

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.loginregister.LoginByMobileActivity
import com.example.yizhihui.function.main.DeleteActivityApplication
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import kotlinx.android.synthetic.main.activity_logoff2.*
import org.jetbrains.anko.toast

import java.net.URLEncoder

class Logoff2Activity : ToolBarActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_logoff2)
        super.onCreate(savedInstanceState)
        setTitle("注销账号")
        // Registering here lets clearActivity, called on cancel or on success, include this screen
        // too.
        DeleteActivityApplication.addActivity(this)
        btn_OK.setOnClickListener(this)
        btn_cancel.setOnClickListener(this)
    }



    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_OK -> {
                logoff()
            }
            R.id.btn_cancel -> {
                DeleteActivityApplication.clearActivity()
            }
        }

       // Here the base click handling runs after this screen's own cases, not before.
       super.onClick(v)
    }
    private fun logoff() {
        try {
            // Both values are encoded as UTF-8 so that characters such as & or = in the id or
            // token cannot split the form fields.
            Fuel.post(GlobalValues.URL_PATH)
                .body("operationCode=UserCancellaction&userId="+ URLEncoder.encode(
                    GlobalValues.userLoginId, "UTF-8")+
                        "&userToken="+ URLEncoder.encode(
                    GlobalValues.userLoginToken, "UTF-8"))
                .response { request, response, result ->




                    //如果网络状态不正常，返回状态码不是200， 提示错误信息
                    if (response.statusCode!= 200) {
                        GlobalValues.showResponseMsg(response, this)

                    }
                    else {
                        //解析返回的json,看返回值，如果不是1，显示错误信息
                        //解析json用Fuel自带的Json函数
                        //一般json返回errMsg和retVal字段，retVal如果不是1就是出错，显示errMsg字段信息
                        val retVal = Json(String(response.data)).obj().getString("retVal")
                        when (retVal) {
                            "1" -> {
                                toast("注销成功")
                                // The registered screens are cleared before login is started, and
                                // login is started with request code 123.
                                DeleteActivityApplication.clearActivity()
                                startActivityForResult(Intent(this, LoginByMobileActivity::class.java), 123)
                            }
                            else -> {
                                // The body is parsed a second time to read errMsg from the same
                                // JSON object.
                                val errMsg = Json(String(response.data)).obj().getString("errMsg")
                                // The message passed on is the method name from stack frame index
                                // 2 of the current thread, a colon, and then errMsg.
                                GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this)

                            }
                        }
                    }
                }
        }
        catch (e: Exception) {
            e.message
        }
    }
    override fun onKeyDown(keyCode : Int, event: KeyEvent?): Boolean {
        if(keyCode == KeyEvent.KEYCODE_BACK && keyCode == KeyEvent.KEYCODE_HOME) {
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

}
