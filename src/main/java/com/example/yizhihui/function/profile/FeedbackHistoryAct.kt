/*
 * Shows the feedback history in two swipeable tabs, pending and replied, each a
 * FeedbackHistoryFrag built with a GetFeedbackListParam filter, and handles the back button. The
 * companion start function opens the screen from any Context.
 */
package com.example.yizhihui.function.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.TextView

import com.example.yizhihui.R
import com.example.yizhihui.extension.BaseActivity
import com.example.yizhihui.function.adapter.ViewPagerAdapter
import com.example.yizhihui.param.GetFeedbackListParam

import kotlinx.android.synthetic.main.act_feedback_history.*

class FeedbackHistoryAct : BaseActivity() {

    private val mTitles = ArrayList<String>()
    private val fragments = ArrayList<Fragment>()
    private lateinit var viewPagerAdapter: ViewPagerAdapter

    val onClickListener = View.OnClickListener(){
        when (it.id){
            R.id.btnBack -> onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_feedback_history)
        super.onCreate(savedInstanceState)
        initView()
        initData()
    }

    private fun initView() {
        (findViewById(R.id.tvTitle) as TextView).setText(R.string.feedback_history)
        setOnclickListener(onClickListener, btnBack)
        initViewPager()
    }

    private fun initData() {

    }

    private fun initViewPager(){
        // Titles and fragments are added in matching order, so index 0 is the pending tab and
        // index 1 the replied one.
        mTitles.add(getString(R.string.pending))
        mTitles.add(getString(R.string.replied))
        fragments.add(FeedbackHistoryFrag.getFragment(GetFeedbackListParam.TO_REPLY))
        fragments.add(FeedbackHistoryFrag.getFragment(GetFeedbackListParam.REPLIED))

        viewPagerAdapter = ViewPagerAdapter(supportFragmentManager, fragments, mTitles)
        viewpager.adapter = viewPagerAdapter
        tabLayout.setViewPager(viewpager)

        // The limit equals the page count, 2, so both tabs stay in memory while switching.
        viewpager.offscreenPageLimit = fragments.size
    }

    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, FeedbackHistoryAct::class.java))
        }
    }
}
