/*
 * Shows the account-binding screen, where tapping the phone-number or WeChat row currently only
 * pops up a long toast. onCreate installs the layout first, so the row lookups in initViewAndEvent
 * find their views. The activity itself is the click listener for both rows, and onClick routes
 * each tap by view id before passing it on to the base class.
 */
package com.example.yizhihui.function.profile

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import com.example.yizhihui.R
import com.example.yizhihui.extension.ToolBarActivity

class BindingUserInfoActivity: ToolBarActivity()  {

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_binding_user_info)
        super.onCreate(savedInstanceState)

        setTitle("账号绑定")

        initData()
        initViewAndEvent()
    }

    private fun initData(){

    }

    private fun initViewAndEvent(){
        findViewById<LinearLayout>(R.id.line_phone_num).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.line_wechat).setOnClickListener(this)
    }

    private fun bindingUserPhoneNum(){
        val toast = Toast.makeText(this,"需要调试绑定手机号码",Toast.LENGTH_LONG)
        toast.show()
    }

    private fun bindingUserWechat(){
        val toast = Toast.makeText(this,"需要调试绑定微信",Toast.LENGTH_LONG)
        toast.show()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.line_phone_num -> {
                this.bindingUserPhoneNum()
            }
            R.id.line_wechat -> {
                this.bindingUserWechat()
            }
        }
        // Runs for every click, including the two rows handled above, and is the only handling any
        // other view id gets.
        super.onClick(v)
    }

}
