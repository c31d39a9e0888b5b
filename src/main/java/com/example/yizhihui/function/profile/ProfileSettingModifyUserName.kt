/*
 * Screen for editing the user's nickname. It pre-fills the field from the "user_name" extra, keeps
 * the toolbar's Apply button disabled until the text is edited, and on Apply sends a
 * ModifyUserName request. A reply with retVal "1" returns the trimmed name in the "ret_user_name"
 * extra and finishes with RESULT_OK; other replies show the server's error. initData must run
 * before initViewAndEvent so the cursor lands after the pre-filled text and the pre-fill does not
 * trigger the watcher.
 */
package com.example.yizhihui.function.profile

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.utils.ToastShow
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import java.net.URLEncoder

class ProfileSettingModifyUserName: ToolBarActivity() {
    /**
     * Apply button taken from the toolbar's right-side content; its taps reach onClick.
     */
    private var btnApply: LinearLayout? = null
    private var mIMM: InputMethodManager? = null
    private val TAG = "modifyUserName"
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_profile_setting_modify_user_name)
        super.onCreate(savedInstanceState)

        setTitle("更改昵称")
        setRightContent(R.layout.right_content_finish)


        btnApply  = rightContainer?.findViewById(R.id.btn_apply)
        btnApply!!.setOnClickListener(this)
        var llApply: LinearLayout = findViewById(R.id.btn_apply)
        llApply.isEnabled = false

        initData()
        initViewAndEvent()
    }

    private fun initData() {
        // If the extra is missing, the field keeps the text the layout defines.
        val userName: String? = intent.getStringExtra("user_name")
        if(userName != null){
            var etUserName: EditText = findViewById(R.id.et_user_name)
            etUserName.text = Editable.Factory.getInstance().newEditable(userName)
        }
    }

    private fun initViewAndEvent() {
        var etUserName: EditText = findViewById(R.id.et_user_name)
        var etUserName2: EditText = findViewById(R.id.et_user_name)
        // Places the cursor after any pre-filled text, e.g. a 5-character name gives position 5.
        etUserName.setSelection(etUserName2.getText().length)

        val edittype_wallTextWatcher = object : TextWatcher{
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            // Any edit, even one that clears the field, enables Apply; apply() rejects an empty
            // name on its own.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                var llApply: LinearLayout = findViewById(R.id.btn_apply)
                llApply.isEnabled = true;

                var etUserName: EditText = findViewById(R.id.et_user_name)
                // At 12 or more characters only a toast is shown; the text is not cut and Apply
                // stays enabled.
                if(etUserName.text.toString().length >= 12) {
                    var toast = Toast.makeText(this@ProfileSettingModifyUserName, "用户长度不多于12字符", Toast.LENGTH_SHORT)
                    toast!!.show();
                }
            }
        }

        // Added after initData has filled the field, so only user edits enable Apply.
        findViewById<EditText>(R.id.et_user_name).addTextChangedListener(edittype_wallTextWatcher)
    }

    private fun apply()
    {
        var etUserName: EditText = findViewById(R.id.et_user_name)
        // Whitespace is trimmed before both the check and the request, e.g. "  Tom " becomes
        // "Tom", and all-space input counts as empty.
        var userName: String = etUserName.text.trim().toString()
        if (userName.length==0)
        {
            ToastShow.showToastDlg("用户名为空",this)
            return
        }
        try
        {
            var url = GlobalValues.URL_PATH
            // Form-encoded body with each value URL-encoded as UTF-8; the reply is handled later
            // in the callback.
            Fuel.post(url)
                    .body(
                            "operationCode=ModifyUserName&"
                                    +"userId=" + URLEncoder.encode(GlobalValues.userLoginId,"UTF-8") +"&"
                                    +"userToken=" + URLEncoder.encode(GlobalValues.userLoginToken,"UTF-8") +"&"
                                    +"userName=" + URLEncoder.encode(userName,"UTF-8")
                    )
                    .response{
                        request, response, result ->
                        if(response.statusCode != 200)
                        {
                            GlobalValues.showResponseMsg(response,this)
                        }
                        else
                        {
                            var retVal = Json(response.data.toString(Charsets.UTF_8)).obj().getString("retVal")
                            when(retVal)
                            {
                                "1" ->
                                {
                                    // The name goes onto this activity's own intent, which is then
                                    // returned as the result data.
                                    intent.putExtra("ret_user_name", userName)
                                    setResult(RESULT_OK, this.getIntent())
                                    finish()
                                }
                                else ->
                                {
                                    var errMsg = Json(response.data.toString(Charsets.UTF_8)).obj().getString("errMsg")
                                    // Shows the server message followed by the code in
                                    // parentheses, e.g. retVal "3" gives errMsg(3), then passes
                                    // both to handleErrMsg.
                                    ToastShow.showToastDlg(errMsg+"("+retVal+")",this)
                                    Thread.currentThread().stackTrace[2].apply { GlobalValues.handleErrMsg(retVal,this.methodName + ":" + errMsg, this@ProfileSettingModifyUserName) }
                                }
                            }
                        }
                    }
        }
        catch (e: Exception)
        {
            e.message
        }
    }

    /**
     * Only the Apply button is handled here; other clicks go only to the base class.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when(v.id){
            R.id.btn_apply -> apply()
        }
    }
}
