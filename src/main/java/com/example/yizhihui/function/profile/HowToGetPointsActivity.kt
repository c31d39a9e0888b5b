/*
 * Shows a static points-guide page with its toolbar title set after super.onCreate;
 * ToolBarActivity handles all clicks.
 */
package com.example.yizhihui.function.profile

import android.os.Bundle
import android.view.View

import com.example.yizhihui.R
import com.example.yizhihui.extension.ToolBarActivity

class HowToGetPointsActivity : ToolBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_how_to_get_points)
        super.onCreate(savedInstanceState)
        setTitle("积分攻略")
    }

    override fun onClick(view: View) {
        super.onClick(view)
    }
}
