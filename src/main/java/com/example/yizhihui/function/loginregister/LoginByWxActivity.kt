/*
 * Shows the WeChat login screen. The agreement radio button is ticked when the screen is created.
 * A click on the authorize button goes through onClick to loginByWx, which shows a toast.
 */
package com.example.yizhihui.function.loginregister

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.Toast
import com.example.yizhihui.R
import com.example.yizhihui.extension.ToolBarActivity

/**
 * 使用微信登录功能类
 * */
class LoginByWxActivity : ToolBarActivity() {

    var btnLoginByWx:Button?=null//微信授权按钮
    var btnRadio:RadioButton?=null//协议按钮

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_login_by_wx)
        super.onCreate(savedInstanceState)
        initViewAndEvent()

        // The radio button gets no click listener here. It is only marked as ticked each time
        // onCreate runs.
        btnRadio=getView(R.id.btn_radio) as RadioButton?
            if(btnRadio!=null){
                btnRadio!!.isChecked=true
            }
    }

    fun initViewAndEvent(){
        btnLoginByWx=getView(R.id.btn_login_by_wx) as Button?
        if(btnLoginByWx!=null){
            btnLoginByWx!!.setOnClickListener(this)
        }
    }

    fun loginByWx(){
        Toast.makeText(this,"调用第三方微信验证的库", Toast.LENGTH_SHORT).show()
    }

    override fun onClick(v: View) {
        // The base handling runs first, and then the click is dispatched by view id.
        super.onClick(v)
        when(v.id){
            R.id.btn_login_by_wx -> loginByWx()
        }
    }
}
