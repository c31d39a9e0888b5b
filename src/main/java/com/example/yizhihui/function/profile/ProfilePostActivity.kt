/*
 * Menu of the user's posts, with two rows that open ProfileDynamic and ProfileQuestion.
 */
package com.example.yizhihui.function.profile

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.example.yizhihui.R
import com.example.yizhihui.extension.ToolBarActivity

/**
 * 我的帖子：最近动态、最近提问
 */
class ProfilePostActivity : ToolBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_profile_post)
        super.onCreate(savedInstanceState)
        setTitle("我的帖子")
        // Both rows report to this activity's onClick, which passes the click to the base class
        // and then picks the screen by view id.
        setOnclickListener(this, findViewById(R.id.line_post_dynamic), findViewById(R.id.line_post_question))
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.line_post_dynamic -> startActivity(Intent(this, ProfileDynamic::class.java))
            R.id.line_post_question -> startActivity(Intent(this, ProfileQuestion::class.java))
        }
    }
}
