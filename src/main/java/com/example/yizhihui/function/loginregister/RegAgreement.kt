/*
 * Shows the privacy policy under a toolbar title, in a TextView that scrolls its own text.
 */
package com.example.yizhihui.function.loginregister

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.widget.TextView
import com.example.yizhihui.R
import com.example.yizhihui.extension.ToolBarActivity

class RegAgreement: ToolBarActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_reg_agreement)
        super.onCreate(savedInstanceState)
        setTitle("宜植惠隐私政策")
        val tv_1=findViewById<TextView>(R.id.tv_2)
        // ScrollingMovementMethod lets the view with id tv_2 scroll text longer than its height
        // without a ScrollView.
        tv_1.movementMethod=ScrollingMovementMethod.getInstance()
    }

}
