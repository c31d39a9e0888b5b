/*
 * Shows a text form that sends either ordinary feedback or, in quote-collection mode, a quote for
 * the flower to say, to the server. onCreate reads the mode from the intent before wiring clicks.
 * A click on the commit button reaches feedbackCommit through onClick, which checks the text,
 * URL-encodes it with the login id and token into a form body and posts it with Fuel. When retVal
 * is "1" it shows a toast, hides the keyboard on API 28 and above, and closes; any other outcome
 * is passed to GlobalValues handlers.
 */
package com.example.yizhihui.function.profile

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.utils.ToastShow
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.tld.company.util.SystemTools
import java.net.HttpURLConnection
import java.net.URLEncoder

class ProfileFeedbackActivity : ToolBarActivity() {
    /**
     * Besides choosing the mode, this value picks the success toast text and decides whether the
     * 10-character minimum applies.
     */
    private var mFeedbackType = "0"//"0"表示正常意见反馈，"1"表示语录征集

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_profile_feedback)
        super.onCreate(savedInstanceState)
        setTitle("意见反馈")

        initData()
        initViewAndEvent()
    }

    private fun initData() {
        val feedbackType = intent.getStringExtra("feedback_type")
        // Only the exact extra "1" switches to quote mode; a missing extra or any other value
        // keeps mode "0" and the default title, hint and button text.
        if((feedbackType != null) && (feedbackType == "1")){
            mFeedbackType = feedbackType
            setTitle("语录征集")

            val editFeedbackContent = this.findViewById<EditText>(R.id.edit_feedback_content)
            editFeedbackContent.setHint("请输入你想让花儿说的话，有可能会被系统选中让花儿说给大家听")

            val btnFeedbackCommit = this.findViewById<Button>(R.id.btn_feedback_commit)
            btnFeedbackCommit.text = "提交"
        }
    }

    private fun initViewAndEvent() {
        val editFeedbackContent = this.findViewById<EditText>(R.id.edit_feedback_content)
        // Both listeners point at this activity, so every click goes through onClick below.
        editFeedbackContent.setOnClickListener(this)
        val btnFeedbackCommit = this.findViewById<Button>(R.id.btn_feedback_commit)
        btnFeedbackCommit.setOnClickListener(this)
    }

    private fun feedbackCommit() {
        val editFeedbackContent = this.findViewById<EditText>(R.id.edit_feedback_content)
        val feedbackValue = editFeedbackContent.text.trim().toString()
        // The text is trimmed first, so input such as "  0 " becomes "0" and is rejected, the same
        // as blank input.
        val isFeedbackInputCorrect = !((feedbackValue.isEmpty()) || (feedbackValue == "0"))
        if (!isFeedbackInputCorrect) {       //反馈内容不能为空或为0
            ToastShow.showToastDlg("反馈内容不能为空", this)
            return
        }
        // In feedback mode a six-character entry is rejected, while quote mode ("1") accepts it.
        if((feedbackValue.length < 10) && (mFeedbackType == "0")){
            ToastShow.showToastDlg("反馈内容少于10个字", this)
            return
        }
        try {
            val urlString = String.format(GlobalValues.URL_PATH)
            // Each value is URL-encoded so that an '&' or '=' in the user's text cannot split or
            // corrupt the form fields.
            val postBody = String.format(
                "operationCode=SetUserFeedback&userId=%s&userToken=%s&feedbackContent=%s",
                URLEncoder.encode(GlobalValues.userLoginId, "UTF-8"),
                URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8"),
                URLEncoder.encode(feedbackValue, "UTF-8")
            )

            Fuel.post(urlString)
                .body(postBody)
                .response { request, response, result ->
                    if (response.statusCode != HttpURLConnection.HTTP_OK) {
                        GlobalValues.showResponseMsg(response, this@ProfileFeedbackActivity)
                        return@response
                    }
                    // The body is parsed as a JSON object, and its "retVal" string decides between
                    // success and error handling.
                    val jsonRsp = Json(String(response.data)).obj()
                    val retVal = jsonRsp.getString("retVal")
                    when (retVal) {
                        "1" -> {
                            val toastString = if (mFeedbackType == "0") "反馈已提交，谢谢" else "语录已提交，谢谢"
                            val toast = Toast.makeText(
                                this@ProfileFeedbackActivity, toastString, Toast.LENGTH_SHORT
                            )
                            toast.show()

                            val sdkVersion = android.os.Build.VERSION.SDK_INT
                            if (sdkVersion >= 28) {
                                SystemTools.hideSoftInputFromWindow(this@ProfileFeedbackActivity)
                            }

                            finish()
                        }
                        else -> // 请求接口服务错误处理，从jsonRsp中得到错误提示信息并显示
                        {
                            val errMsg = jsonRsp.getString("errMsg")
                            // The error text is prefixed with a method name taken from the current
                            // thread's stack trace before it is passed on with retVal.
                            GlobalValues.handleErrMsg(retVal, "${Thread.currentThread().stackTrace[2].methodName}:$errMsg", this@ProfileFeedbackActivity)
                        }
                    }
                }
        } catch (ex: Exception) {
            ex.message
        }
    }

    private fun feedbackContent() {
    }


    override fun onClick(v: View) {
        super.onClick(v)
        // Only the commit button and the view with id text_view_feedback_content are acted on;
        // other ids are ignored here.
        when (v.id) {
            R.id.btn_feedback_commit -> feedbackCommit()
            R.id.text_view_feedback_content -> feedbackContent()
        }
    }
}
