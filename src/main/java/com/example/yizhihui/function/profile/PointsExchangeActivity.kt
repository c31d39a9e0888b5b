/*
 * Shows the exchange-record screen. It sets the layout before the base onCreate and titles the
 * toolbar, and clicks go only to the base handler.
 */
package com.example.yizhihui.function.profile

import android.os.Bundle
import android.view.View
import com.example.yizhihui.R
import com.example.yizhihui.extension.ToolBarActivity

class PointsExchangeActivity : ToolBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_points_exchange)
        super.onCreate(savedInstanceState)
        title = "兑换记录"
    }

    override fun onClick(v: View){
        super.onClick(v)
    }
}
