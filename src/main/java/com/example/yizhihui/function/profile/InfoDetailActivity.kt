/*
 * Shows one message's detail, read from the optional string extras "title" and "content", each of
 * which is logged when present. The toolbar title is fixed, and clicks are left entirely to
 * ToolBarActivity.
 */
package com.example.yizhihui.function.profile

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import com.example.yizhihui.R
import com.example.yizhihui.extension.ToolBarActivity

class InfoDetailActivity : ToolBarActivity() {
    private val TAG = "InfoDetailActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_info_detail)
        super.onCreate(savedInstanceState)
        setTitle("消息详情")
        initData()
    }

    override fun onClick(v: View) {
        super.onClick(v)
    }



    private fun initData() {
        //接受数据
        Log.i(TAG, "enter into initData()")
        // When an extra is missing, its TextView keeps whatever text the layout defines. The same
        // holds for content below.
        val title = intent.getStringExtra("title")
        if (title != null) {
            val tvTitle = findViewById<TextView>(R.id.tv_title)
            tvTitle.text = title
            Log.i(TAG, "title:$title")
        }
        val content = intent.getStringExtra("content")
        if (content != null){
            val tvContent = findViewById<TextView>(R.id.tv_content)
            tvContent.text = content
            Log.i(TAG, "content:$content")
        }
    }
}
