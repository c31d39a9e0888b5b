/*
 * Security-center screen that sets its layout and title and adds itself to
 * DeleteActivityApplication's list, which Logoff2Activity clears. Tapping the log-off row opens
 * Logoff2Activity.
 */
package com.example.yizhihui.function.profile

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.example.yizhihui.R
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.main.DeleteActivityApplication
import kotlinx.android.synthetic.main.activity_logoff1.*

class Logoff1Activity : ToolBarActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_logoff1)
        super.onCreate(savedInstanceState)
        setTitle("安全中心")
        line_log_off.setOnClickListener(this)
        DeleteActivityApplication.addActivity(this)
    }

    override fun onClick(v: View) {
        // The base class handles the click first, then this screen checks for its own row.
        super.onClick(v)
        when(v.id) {
            R.id.line_log_off -> {
                startActivity(Intent(this, Logoff2Activity::class.java))
            }

        }
    }
}
