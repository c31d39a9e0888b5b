/*
 * Two-tab message screen for replies and system messages, each a fragment in a ViewPager with a
 * tab strip and one unread badge per tab. onCreate builds the pager, then asks the server for both
 * counts. Each answer goes to its own UnreadCallBack, which updates only its badge.
 */
package com.example.yizhihui.function.profile

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.example.yizhihui.R
import com.example.yizhihui.extension.BaseActivity
import com.example.yizhihui.function.adapter.ViewPagerAdapter
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.param.GetUnReadCommentMessageCountParam
import com.example.yizhihui.param.GetUnReadSystemMessageCountParam

import kotlinx.android.synthetic.main.act_profile_message.*

/**
 * 我的消息：回复我的、系统消息
 */
class ProfileMessageAct : BaseActivity() {

    // Titles and fragments are parallel lists: index 0 is the reply tab and index 1 the system
    // tab, so both lists must be filled in the same order.
    private val mTitles = ArrayList<String>()
    private val fragments = ArrayList<Fragment>()
    private lateinit var viewPagerAdapter: ViewPagerAdapter

    // A property initializer, so it is ready before onCreate hands it to setOnclickListener.
    val onClickListener = View.OnClickListener {
        when (it.id) {
            R.id.btnBack -> onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_profile_message)
        super.onCreate(savedInstanceState)
        tvTitle.text = "消息"
        setOnclickListener(onClickListener, btnBack)
        initViewPager()
        refreshUnreadMessage()
    }

    private fun initViewPager() {
        mTitles.add("回复我的")
        mTitles.add("系统消息")
        fragments.add(ProfileReplyMessageFrag.getFragment())
        fragments.add(ProfileSystemMessageFrag.getFragment())

        viewPagerAdapter = ViewPagerAdapter(supportFragmentManager, fragments, mTitles)
        viewpager.adapter = viewPagerAdapter
        tabLayout.setViewPager(viewpager)
        // A limit equal to the page count, here 2, keeps both fragments alive while the user
        // switches tabs.
        viewpager.offscreenPageLimit = fragments.size
    }

    /**
     * 重新获取未读的回复数和系统消息数
     */
    fun refreshUnreadMessage() {
        // The two requests are independent and either may finish first; calling this again reloads
        // both badges.
        HttpRequest.httpGet(this, GetUnReadCommentMessageCountParam(), UnreadCallBack(tvReplyUnread))
        HttpRequest.httpGet(this, GetUnReadSystemMessageCountParam(), UnreadCallBack(tvSystemUnread))
    }

    private inner class UnreadCallBack(private val textView: TextView) : ResponseCallBack {
        override fun onSuccess(response: String) {
            val count = response.trim().toIntOrNull() ?: 0
            textView.text = count.toString()
            // Example: "3" shows 3, while "0" or an unparsable body hides the badge.
            textView.visibility = if (count > 0) View.VISIBLE else View.GONE
        }

        override fun onFail(code: Int, errorMessage: String) {
            // A failure shows the server message and leaves that badge as it was.
            Toast.makeText(this@ProfileMessageAct, errorMessage, Toast.LENGTH_SHORT).show()
        }
    }
}
