/*
 * Opens a topic screen from a FlowerbedTopicBean carried in the intent. start() packs the bean as
 * an extra; onCreate reads it back, shows its decoded title and puts FlowerbedPostFrag for that
 * topic into the container view.
 */
package com.example.yizhihui.function.huatan

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.example.yizhihui.R
import com.example.yizhihui.bean.FlowerbedTopicBean
import com.example.yizhihui.extension.BaseActivity
import com.example.yizhihui.extension.GlobalValues
import kotlinx.android.synthetic.main.act_flowerbed_topic_detail.*

/**
 * 花坛话题详情：话题头部(图片、标题、内容、参与数、阅读数)和该话题下的帖子，由FlowerbedPostFrag展示
 */
class FlowerbedTopicDetailAct : BaseActivity() {

    companion object {
        val TOPIC_BEAN = "TOPIC_BEAN"

        fun start(context: Context, topic: FlowerbedTopicBean) {
            val intent = Intent(context, FlowerbedTopicDetailAct::class.java)
            intent.putExtra(TOPIC_BEAN, topic)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_flowerbed_topic_detail)
        super.onCreate(savedInstanceState)
        setOnclickListener(onClickListener, btnBack)
        // Without the extra only the back button is wired, and the title and container stay empty.
        intent.getParcelableExtra<FlowerbedTopicBean>(TOPIC_BEAN)?.let {
            tvTitle.text = GlobalValues.unicode2String(it.title ?: "")
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, FlowerbedPostFrag.getFragment(it))
                    .commit()
        }
    }

    // A property initializer, so it exists from construction and is ready when onCreate hands it
    // to setOnclickListener.
    val onClickListener = View.OnClickListener {
        when (it.id) {
            R.id.btnBack -> onBackPressed()
        }
    }
}
