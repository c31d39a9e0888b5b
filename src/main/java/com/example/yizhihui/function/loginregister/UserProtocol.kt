/*
 * Shows the user agreement screen under a fixed title, and ScrollingMovementMethod lets the text
 * view tv_2 scroll its own long text within its bounds.
 */
package com.example.yizhihui.function.loginregister

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.widget.TextView
import com.example.yizhihui.R
import com.example.yizhihui.extension.ToolBarActivity

class UserProtocol:ToolBarActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_user_protocol)
        super.onCreate(savedInstanceState)
        title = "宜植惠用户协议"
        var tv:TextView = findViewById(R.id.tv_2)
        tv.movementMethod = ScrollingMovementMethod.getInstance()
    }
}
