/*
 * Fixes the post type and board name by writing them into its own intent before super.onCreate, so
 * PostHuaxiuOrHuawen.onCreate already finds them as extras.
 */
package com.example.yizhihui.function.huatan

import android.os.Bundle

import com.example.yizhihui.extension.GlobalValues

/**
 * "交流分享"板块发帖：即花秀(帖子类型2)的发帖界面
 */
class PostCommAndShareActivity : PostHuaxiuOrHuawen() {
    override fun onCreate(savedInstanceState: Bundle?) {
        intent.putExtra("post_type", GlobalValues.FORUM_TYPE_HUAXIU)
        intent.putExtra("post_name", "交流分享")
        super.onCreate(savedInstanceState)
    }
}
