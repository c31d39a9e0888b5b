/*
 * Lets the user pick phone or WeChat login and then opens the matching login screen. Tapping
 * either image sets phoneOrWxMode and enables the agreement checkbox. The login button checks the
 * mode first and the agreement second before starting LoginByMobileActivity or LoginByWxActivity.
 * Every click is routed through onClick, which dispatches by view id and then passes the click on
 * to ToolBarActivity.
 */
package com.example.yizhihui.function.loginregister

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.Toast
import com.example.yizhihui.R
import com.example.yizhihui.extension.ToolBarActivity

/**
 * 选择使用手机号或微信号登录功能类
 * */
class ChooseLoginModeActivity : ToolBarActivity() {

    var imgPhone:ImageView?=null
    var imgWx:ImageView?=null
    var btnModePhoneOrWx :Button?=null
    var checkBox :CheckBox?=null
    var phoneOrWxMode=0 // 0为默认值，1为phone，2为wx
    var checkboxEnabled=0 // 0为默认值1为选中

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_choose_login_mode)
        super.onCreate(savedInstanceState)
        initViewAndEvent()
    }

    /**
     * 初始化控件对象及添加点击事件
     * */
    fun initViewAndEvent(){
        imgPhone=getView(R.id.img_login_phone) as ImageView?
        if (imgPhone != null) {
            imgPhone!!.setOnClickListener(this)
        }
        imgWx=getView(R.id.img_login_wx) as ImageView?
        if (imgWx != null) {
            imgWx!!.setOnClickListener(this)
        }

        btnModePhoneOrWx = getView(R.id.btn_login_mode_phone_or_wx) as Button?
        if (btnModePhoneOrWx != null) {
            btnModePhoneOrWx!!.setOnClickListener(this)
        }
        checkBox = getView(R.id.login_mode_checkbox) as CheckBox?
        if (checkBox != null) {
            checkBox!!.setOnClickListener(this)
        }
        if (checkBox != null) {
            // The checkbox starts disabled, so the agreement cannot be ticked until
            // setPhoneOrWxMode enables it.
            checkBox!!.isEnabled = false
        }
    }

    /**
     * 点击协议选框时
     * */
    private fun clickCheckBox(){
        // The value is read again from the box on each click, so ticking and then unticking leaves
        // 0.
        this.checkboxEnabled = if (checkBox!!.isChecked) 1 else 0
    }

    /**
     * 选中模式后点击登录，跳转不同的页面
     * */
    private fun jumpPhoneOrWxActivity(){
        println("mode: $phoneOrWxMode, checked: $checkboxEnabled")
        // Mode 0 stops with a prompt, and an unticked box stops with a prompt. Otherwise mode 1
        // opens mobile login and mode 2 opens WeChat login. This screen is not finished, so it
        // stays in the back stack.
        when(phoneOrWxMode){
            0 -> {
                Toast.makeText(this,"请先选择登录模式", Toast.LENGTH_SHORT).show()
            }
            else -> when(checkboxEnabled){
                0 -> Toast.makeText(this,"请勾选同意协议", Toast.LENGTH_SHORT).show()
                else -> when{
                    phoneOrWxMode==1 && checkboxEnabled==1 -> {
                        val intent = Intent(this,LoginByMobileActivity::class.java)
                        startActivity(intent)
                    }
                    phoneOrWxMode==2 && checkboxEnabled==1 -> {
                        val intent = Intent(this,LoginByWxActivity::class.java)
                        startActivity(intent)
                    }
                }
            }
        }
    }


    private fun setPhoneOrWxMode(v:View){
        // Any id other than the phone image counts as WeChat. Only the two image ids reach this
        // method.
        phoneOrWxMode = if(v.id==R.id.img_login_phone) 1 else 2
        // Once enabled, the box stays enabled, and switching modes keeps its ticked state.
        checkBox?.isEnabled=true
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.img_login_phone -> setPhoneOrWxMode(v)
            R.id.img_login_wx -> setPhoneOrWxMode(v)
            R.id.btn_login_mode_phone_or_wx -> jumpPhoneOrWxActivity()
            R.id.login_mode_checkbox -> clickCheckBox()
        }
        // The base handling runs after the local dispatch, for every click.
        super.onClick(v)
    }

}
