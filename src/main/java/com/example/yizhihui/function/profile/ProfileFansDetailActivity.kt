/*
 * Shows another user's name, avatar and signature, all taken from intent extras, and lets the
 * follow label be toggled by tapping it. The toggle only changes the text, colour and count shown
 * on screen; no request is made here.
 */
package com.example.yizhihui.function.profile

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity

class ProfileFansDetailActivity : ToolBarActivity() {
    /**
     * True while the not-followed state is shown; each tap on text_focus flips it.
     */
    private var bPressed = true

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_profile_fans_detail)
        super.onCreate(savedInstanceState)

        setTitle("用户个人信息")
        initViewAndEvent()
        initData()
    }

    private fun initViewAndEvent() {
        // The activity itself handles the click and routes it through onClick to focusOper.
        findViewById<View>(R.id.text_focus).setOnClickListener(this)
    }

    /**
     * Each extra is optional, and a missing one leaves its view as the layout defines it.
     */
    private fun initData() {
        val user_name = this@ProfileFansDetailActivity.intent.getStringExtra("user_name")
        user_name?.let {
            findViewById<TextView>(R.id.tv_user_name).text = user_name
        }
        val user_icon = this@ProfileFansDetailActivity.intent.getStringExtra("user_icon")
        user_icon?.let{
            // The icon value is appended to GlobalValues.URL_GET_PATH, followed by size parameters
            // asking for a 100 by 100 image.
            val imgPath: String = GlobalValues.URL_GET_PATH + user_icon + "&width=100&height=100"
            Glide.with(context!!)
                .load(imgPath)
                .into(findViewById<ImageView>(R.id.iv_user_head_image))
        }
        val user_signature = this@ProfileFansDetailActivity.intent.getStringExtra("user_signature")
        user_signature?.let {
            findViewById<TextView>(R.id.tv_user_signature).text = user_signature
        }
    }

    /**
     * The count text is a fixed 1 when followed and 0 otherwise; it is not derived from any stored
     * count.
     */
    private fun focusOper() {
        if (bPressed) {
            findViewById<TextView>(R.id.text_focus).text = "已关注"
            findViewById<TextView>(R.id.text_focus).setTextColor(Color.BLACK)
            findViewById<TextView>(R.id.text_focus_count).text = "关注数 1"
            bPressed = false
        }
        else {
            findViewById<TextView>(R.id.text_focus).text = "关注"
            findViewById<TextView>(R.id.text_focus).setTextColor(Color.RED)
            findViewById<TextView>(R.id.text_focus_count).text = "关注数 0"
            bPressed = true
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.text_focus) {
            focusOper()
        }
    }
}
