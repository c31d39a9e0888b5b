/*
 * Shows the start screen of the gateway-adding flow, with a fixed title. The ready button moves on
 * to GwAddStep1Activity, and the back icon closes the screen.
 */
package com.example.yizhihui.function.gatewaysensor

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.example.yizhihui.R
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.main.DeleteActivityApplication

class GwAddReadyBeginActivity: ToolBarActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    setContentView(R.layout.activity_gw_add_ready_begin)
    super.onCreate(savedInstanceState)
    title = "添加花盒"
    initViewAndEvent()
    DeleteActivityApplication.addActivity(this@GwAddReadyBeginActivity)
  }

  fun initViewAndEvent() {
      findViewById<Button>(R.id.btn_ready_add_gateway).setOnClickListener(this)
      findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
  }

  fun readyAddGateway() {
    val intent = Intent(this, GwAddStep1Activity::class.java)
    startActivity(intent)
  }

  /**
   * Unlike the sibling screens, the base onClick runs before the local branch here, so it sees
   * every click before readyAddGateway or finish() is reached.
   */
  override fun onClick(v: View) {
    super.onClick(v)
    when (v.id) {
      R.id.btn_ready_add_gateway -> {
        readyAddGateway()
      }
      R.id.iv_back -> {
        finish()
      }
    }
  }

}
