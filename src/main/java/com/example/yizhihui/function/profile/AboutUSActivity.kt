/*
 * Shows the static about screen: the layout is installed before the base class's onCreate runs,
 * and the toolbar title is set afterwards.
 */
package com.example.yizhihui.function.profile

import android.os.Bundle
import com.example.yizhihui.R
import com.example.yizhihui.extension.ToolBarActivity

class AboutUSActivity: ToolBarActivity()  {

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_about_us)
        super.onCreate(savedInstanceState)

        setTitle("关于")
    }

}
