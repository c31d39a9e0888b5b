/*
 * Writes the question post type and board name into its own intent ahead of super.onCreate, so the
 * PostHuaxiuOrHuawen setup sees them as extras.
 */
package com.example.yizhihui.function.huatan

import android.os.Bundle

import com.example.yizhihui.extension.GlobalValues

/**
 * "宜植惠问答"板块发帖：即花问(帖子类型3)的发帖界面
 */
class PostQuestionAndAnswerActivity : PostHuaxiuOrHuawen() {
    override fun onCreate(savedInstanceState: Bundle?) {
        intent.putExtra("post_type", GlobalValues.FORUM_TYPE_HUAWEN)
        intent.putExtra("post_name", "宜植惠问答")
        super.onCreate(savedInstanceState)
    }
}
