/*
 * Shows the user's name, signature and head image and opens a separate editor for each, updating
 * itself from what the editors return. Starting values come from the intent extras "user_icon",
 * "user_name" and "user_signature" and are kept in the mUser fields, while the head image is drawn
 * from the shared byte array GlobalValues.gBytesImage. Each row click starts an editor with
 * startActivityForResult and its own request code, and onActivityResult uses that code to read the
 * matching returned extra. The back button hands the current name and signature back to the caller
 * with RESULT_OK. getUserInfo either asks the user to log in or fetches the same fields from the
 * server.
 */
package com.example.yizhihui.function.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.loginregister.LoginByMobileActivity
import com.example.yizhihui.utils.RoundImageView
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.tld.company.util.FileTools
import org.json.JSONObject
import java.net.URLEncoder

class ProfileSettingPersonalInfo : ToolBarActivity() {

    /**
     * These request codes tell onActivityResult which editor finished, so they must stay distinct.
     */
    private val HEAD_IMAGE_CODE = 1
    private val NAME_CODE = 2
    private val SIGNATURE_CODE = 3

    /**
     * The current values are passed to the editors and returned on close; each stays an empty
     * string if its extra is absent. mUserIcon is not shown here and is only passed on to the head
     * image editor.
     */
    private var mUserIcon = ""
    private var mUserName = ""
    private var mUserSignature = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_profile_setting_personal_info)
        super.onCreate(savedInstanceState)
        setTitle("个人信息")

        val userIcon = intent.getStringExtra("user_icon")
        if (userIcon != null){
            mUserIcon = userIcon
        }
        val userName = intent.getStringExtra("user_name")
        if (userName != null){
            mUserName = userName
            val textUserName = findViewById<TextView>(R.id.text_user_name)
            textUserName.text = userName
        }
        val userSignature =  intent.getStringExtra("user_signature")
        if (userSignature != null){
            mUserSignature = userSignature
            val textUserSignature = findViewById<TextView>(R.id.text_user_signature)
            textUserSignature.text = userSignature
        }
        initData()
        initViewAndEvent()
    }



    private fun getUserInfo(){
        // An empty token is treated as not logged in.
        if (GlobalValues.userLoginToken.isEmpty()){
            val builder = AlertDialog.Builder(this)
            builder.setMessage("用户请先登录")
            // The dialog cannot be dismissed, so the user must choose between going to login or
            // leaving this screen.
            builder.setCancelable(false)
            builder.setPositiveButton("确定"){ _, _ ->
                val intent = Intent(getActivity(), LoginByMobileActivity::class.java)
                startActivity(intent)
            }
            builder.setNegativeButton("取消"){ _, _ ->
                finish()
            }
            builder.show()
        }else{
            try {
                // Sends GetUserInfo with the id, token and app version code, each URL-encoded as
                // form values.
                Fuel.post(GlobalValues.URL_PATH)
                        .body("operationCode=GetUserInfo&userId="+ URLEncoder.encode(GlobalValues.userLoginId,"UTF-8")+"&userToken="+ URLEncoder.encode(GlobalValues.userLoginToken,"UTF-8")+"&userVerCode="+ URLEncoder.encode(GlobalValues.appVerCode,"UTF-8"))
                        .response{request, response, result ->
                            val responseCode = response.statusCode
                            // A non-200 status is reported and the fields are left unchanged.
                            if (responseCode != 200){//发送成功，但服务器错误
                                GlobalValues.showResponseMsg(response,this)
                                return@response
                            }
                            val responseString = String(response.data)
                            val resultCode = Json(responseString).obj().getString("retVal")
                            when(resultCode){//反馈成功
                                "1" -> {
                                    val resultMsg = String(response.data)
                                    // The user data is itself a JSON string nested in "resultMsg"
                                    // and is parsed a second time, e.g.
                                    // {"retVal":"1","resultMsg":"{\"userName\":\"a\",\"userIcon\":\"b\",\"userSignature\":\"c\"}"}
                                    // sets mUserName to "a". getString throws if a key is missing.
                                    val resultMsg2 = JSONObject(resultMsg).getString("resultMsg")
                                    val userInfo = JSONObject(resultMsg2)
                                    mUserName = userInfo.getString("userName")
                                    mUserIcon = userInfo.getString("userIcon")
                                    mUserSignature = userInfo.getString("userSignature")

                                    val textUserName = findViewById<TextView>(R.id.text_user_name)
                                    textUserName.text = mUserName
                                    val textUserSignature = findViewById<TextView>(R.id.text_user_signature)
                                    textUserSignature.text = mUserSignature

                                }


                                else -> {
                                    val msg = String(response.data)

                                    val errMsg = Json(msg).obj().getString("errMsg")
                                    // The error text is prefixed with a method name taken from the
                                    // current thread's stack trace and a colon.
                                    GlobalValues.handleErrMsg(resultCode,Thread.currentThread().stackTrace[2].methodName+":"+errMsg,this)
                                }
                            }
                        }

            }catch (e: Exception){
                val b = e.message
            }

        }
    }


    private fun initData() {

        // With no bytes stored, the layout's default image stays in place.
        if (GlobalValues.gBytesImage.isNotEmpty()) {
            val mHeaderImage = FileTools.getPicFromBytes(GlobalValues.gBytesImage, null)
            val imageView = findViewById<RoundImageView>(R.id.iv_head_image2)

            imageView.setImageBitmap(mHeaderImage)
        }


    }

    private fun initViewAndEvent() {
        val lineHeadImage = findViewById<LinearLayout>(R.id.line_modify_user_head_image)
        val lineUserName = findViewById<LinearLayout>(R.id.line_modify_user_name)
        val lineUserSignature = findViewById<LinearLayout>(R.id.line_modify_user_signature)
        lineHeadImage.setOnClickListener(this)
        lineUserName.setOnClickListener(this)
        lineUserSignature.setOnClickListener(this)
    }

    /**
     * Opens the head image editor and passes it the current icon value.
     */
    private fun modifyUserHeadImage(){
        val intent = Intent(this,ProfileSettingModifyUserHeadImage::class.java)
        intent.putExtra("user_icon",mUserIcon)
        startActivityForResult(intent,HEAD_IMAGE_CODE)
    }
    private fun modifyUserName(){
        val intent = Intent(this,ProfileSettingModifyUserName::class.java)
        intent.putExtra("user_name",mUserName)
        startActivityForResult(intent,NAME_CODE)
    }
    private fun modifyUserSignature(){
        val intent = Intent(this,ProfileSettingModifyUserSignatureActivity::class.java)
        intent.putExtra("user_signature",mUserSignature)
        startActivityForResult(intent,SIGNATURE_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The head image result carries no extra here, so the image is read again from
        // GlobalValues.gBytesImage.
        if (requestCode == HEAD_IMAGE_CODE){
            if (resultCode == Activity.RESULT_OK){
                if (GlobalValues.gBytesImage.isNotEmpty()) {
                    val mHeaderImage = FileTools.getPicFromBytes(GlobalValues.gBytesImage, null)
                    val imageView = findViewById<RoundImageView>(R.id.iv_head_image2)
                    imageView.setImageBitmap(mHeaderImage)
                }

            }
        }else if (requestCode == NAME_CODE){
            // A cancelled result, null data or a missing "ret_user_name" leaves the name
            // unchanged.
            if (resultCode == Activity.RESULT_OK){
                if (data != null) {
                    val userName = data.getStringExtra("ret_user_name")
                    if (userName != null) {
                        val textUserName = findViewById<TextView>(R.id.text_user_name)
                        textUserName.text = userName
                        mUserName = userName
                    }
                }
            }
        }else if (requestCode == SIGNATURE_CODE){
            // Same pattern for the signature, using the "ret_user_signature" key set by the
            // signature editor.
            if (resultCode == Activity.RESULT_OK){
                if (data != null) {
                    val userSignature = data.getStringExtra("ret_user_signature")
                    if (userSignature != null) {
                        val textUserSignature = findViewById<TextView>(R.id.text_user_signature)
                        textUserSignature.text = userSignature
                        mUserSignature = userSignature
                    }
                }
            }
        }
    }

    /**
     * Reuses the launching intent as the result, so the caller gets the latest name and signature
     * under the keys it sent. The icon is not included.
     */
    private fun btnCloseActivity(){
        intent.putExtra("user_name",mUserName)
        intent.putExtra("user_signature",mUserSignature)
        setResult(Activity.RESULT_OK,intent)//设置返回结果码
        finish()
    }

    /**
     * Handles clicks by view id and ignores any other id; the three rows get this listener in
     * initViewAndEvent.
     */
    override fun onClick(v: View) {
        when(v.id){
            R.id.btn_back -> btnCloseActivity()
            R.id.line_modify_user_head_image -> modifyUserHeadImage()
            R.id.line_modify_user_name -> modifyUserName()
            R.id.line_modify_user_signature -> modifyUserSignature()
        }

    }


}
