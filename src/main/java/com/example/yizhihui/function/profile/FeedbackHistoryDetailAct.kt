/*
 * Shows one feedback entry passed in through the launching Intent: the question text and submit
 * time always, and the reply section only when a reply time is present. The companion's start
 * packs the bean into the Intent under EXTRA_DATA. onCreate sets the layout, then initView sets
 * the title and back button, and initData reads the extra back and fills the views.
 */
package com.example.yizhihui.function.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import android.widget.TextView

import com.example.yizhihui.R
import com.example.yizhihui.bean.FeedbackHistoryBean
import com.example.yizhihui.extension.BaseActivity

class FeedbackHistoryDetailAct : BaseActivity() {
    companion object {
        val EXTRA_DATA = "EXTRA_DATA"
        fun start(context: Context, data: FeedbackHistoryBean) {
            val intent = Intent(context, FeedbackHistoryDetailAct::class.java)
            intent.putExtra(EXTRA_DATA, data)
            context.startActivity(intent)
        }
    }

    /**
     * Assigned only when the extra is present; with no extra, setData never runs and the property
     * stays uninitialized, so any later read throws.
     */
    private lateinit var data: FeedbackHistoryBean
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_feedback_history_detail)
        super.onCreate(savedInstanceState)
        initView()
        initData()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tvTitle).setText(R.string.feedback_history)

        setOnclickListener(onClickListener, findViewById(R.id.btnBack))
    }

    private fun initData() {
        parseIntent()
    }

    private fun parseIntent() {
        intent.getParcelableExtra<FeedbackHistoryBean>(EXTRA_DATA)?.let {
            this.data = it
            setData()
        }
    }

    private fun setData() {
        findViewById<TextView>(R.id.tvProblemContent).setText(data.content)
        findViewById<TextView>(R.id.tvCommitTime).setText(data.createtime)
        // The reply views live inside the ViewStub and exist only after inflate(), so both lookups
        // must come after it; an empty or null replytime leaves the stub uninflated and the reply
        // hidden.
        if (!TextUtils.isEmpty(data.replytime)) {
            findViewById<ViewStub>(R.id.viewStubAnswer).inflate()
            findViewById<TextView>(R.id.tvAnswerContent).setText(data.reply)
            findViewById<TextView>(R.id.tvAnswerTime).setText(data.replytime)
        }
    }

    /**
     * Only the back button is registered, in initView; any other view id falls through the when
     * and does nothing.
     */
    val onClickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.btnBack -> onBackPressed()
        }
    }

}
