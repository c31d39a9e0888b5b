/*
 * Lets the user edit a signature text received in the "user_signature" extra and saves it to the
 * server, returning it to the caller on success. onCreate adds a confirm button to the toolbar's
 * right area, disables it, fills the editor, and only then attaches a text watcher, so the
 * prefilled text does not enable the button. Clicking the button goes through onClick to apply(),
 * which sends a form-encoded POST and handles the reply asynchronously in Fuel's callback.
 */
package com.example.yizhihui.function.profile

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import java.net.URLEncoder

class ProfileSettingModifyUserSignatureActivity : ToolBarActivity() {



    private var mBtnApply: LinearLayout? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_profile_setting_modify_user_signature)
        super.onCreate(savedInstanceState)
        //设置标题
        setTitle("更改简介")
        //设置外观为取消和确认的右侧内容
        setRightContent(R.layout.right_content_finish)
        //获得确认按钮并添加点击事件监听
        mBtnApply = rightContainer?.findViewById<LinearLayout>(R.id.btn_apply) as LinearLayout
        // The click reaches this activity's onClick override, which sends R.id.btn_apply to
        // apply().
        mBtnApply?.setOnClickListener(this)

        val btnApply = findViewById<LinearLayout>(R.id.btn_apply)//获得确认控件
        // The button stays disabled until the text watcher sees the first edit.
        btnApply.isEnabled = false
        // initData must run before initViewAndEvent so that setting the prefilled text happens
        // before the watcher is attached.
        initData()
        initViewAndEvent()
    }

    private fun initData() {
        val userSignature = intent.getStringExtra("user_signature")
        if (userSignature != null) {
            val etUserSignature = findViewById<EditText>(R.id.et_user_signature)
            etUserSignature.text = Editable.Factory.getInstance().newEditable(userSignature)
        }
    }


    private fun initViewAndEvent() {
        val sige = findViewById<EditText>(R.id.et_user_signature)
        // Puts the cursor after the prefilled text; with no extra the length is 0 and the cursor
        // sits at the start.
        sige.setSelection(sige.text.length)
        findViewById<EditText>(R.id.et_user_signature).addTextChangedListener(object : TextWatcher{//添加文本监听器
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val btnApply = findViewById<LinearLayout>(R.id.btn_apply)
                // Any change, including deleting text, enables the button.
                btnApply.isEnabled = true
                val userSign = findViewById<EditText>(R.id.et_user_signature)
                // This check only shows a toast, so the text is neither cut nor blocked; for
                // example, every change that leaves 24 or more characters shows the toast again.
                if (userSign.text.toString().length >= 24){
                    Toast.makeText(this@ProfileSettingModifyUserSignatureActivity,"用户长度不多于24字符",Toast.LENGTH_SHORT).show()
                }
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }
        })
    }

    private fun apply() {

        val etUserSignature = findViewById<EditText>(R.id.et_user_signature)
        // Leading and trailing spaces are trimmed, and the trimmed value is both sent and returned
        // to the caller.
        val userSignature = etUserSignature.text.trim().toString()
        try {
            //发送请求
            Fuel.post(GlobalValues.URL_PATH)
                    .body("operationCode=ModifyUserSignature&userId="+ URLEncoder.encode(GlobalValues.userLoginId,"UTF-8")+"&userToken="+ URLEncoder.encode(GlobalValues.userLoginToken,"UTF-8")+"&userSignature="+URLEncoder.encode(userSignature,"UTF-8"))
                    .response{request, response, result ->
                        val responseCode = response.statusCode
                        // A non-200 status is reported through GlobalValues and ends the callback
                        // without a result.
                        if (responseCode != 200){//发送成功，但服务器错误
                            GlobalValues.showResponseMsg(response,this)
                            return@response
                        }
                        val responseString = String(response.data)
                        // The reply is JSON whose "retVal" string decides success; "1" means
                        // saved.
                        val resultCode = Json(responseString).obj().getString("retVal")


                        when(resultCode){//反馈成功
                            "1" -> {
                                // The launching intent is reused as the result, and the caller
                                // reads "ret_user_signature" in its onActivityResult.
                                intent.putExtra("ret_user_signature",userSignature)
                                setResult(Activity.RESULT_OK,intent)
                                finish()
                            }
                            else -> {
                                val msg = String(response.data)
                                val errMsg = Json(msg).obj().getString("errMsg")
                                // Any other retVal passes the code and the reply's "errMsg" to the
                                // shared error handler, and the screen stays open.
                                GlobalValues.handleErrMsg(resultCode,errMsg,this)
                            }
                        }
                    }

        }catch (e: Exception){
            val b = e.message
        }

    }

    override fun onClick(v: View) {
        super.onClick(v)
        when(v.id){
            R.id.btn_apply -> apply()
        }
    }

}
