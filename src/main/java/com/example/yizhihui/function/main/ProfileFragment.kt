/*
 * Shows the profile header and the unread-message badge, and sends taps on the profile rows to
 * their screens. refresh() is the common path: onResume, most ProfileFragmentEvent types and a
 * what == 1 message on the static mProfileMsgHandler all call it. When logged in it issues one
 * user-info request and two unread-count requests, and each callback updates the view on its own.
 * When logged out it blanks the header and zeroes the counts. The summed unread count drives the
 * row badge, the red-dot flag in GlobalValues and the app badge event.
 */
package com.example.yizhihui.function.main

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.example.yizhihui.R
import com.example.yizhihui.bean.UserInfoBean
import com.example.yizhihui.event.ProfileFragmentEvent
import com.example.yizhihui.event.UpdateAppBadgerEvent
import com.example.yizhihui.event.UpdateMenuIconEvent
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.loginregister.LoginByMobileActivity
import com.example.yizhihui.function.profile.HelpFeedBackAct
import com.example.yizhihui.function.profile.MaintainNoticeActivity
import com.example.yizhihui.function.profile.MyDeviceAct
import com.example.yizhihui.function.profile.ProfileDynamic
import com.example.yizhihui.function.profile.ProfileFansActivity
import com.example.yizhihui.function.profile.ProfileFavActivity
import com.example.yizhihui.function.profile.ProfileFoucsActivity
import com.example.yizhihui.function.profile.ProfileMessageAct
import com.example.yizhihui.function.profile.ProfilePointsActivity
import com.example.yizhihui.function.profile.ProfileQuestion
import com.example.yizhihui.function.profile.ProfileSettingActivity
import com.example.yizhihui.function.profile.ProfileSettingPersonalInfo
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.param.GetUnReadCommentMessageCountParam
import com.example.yizhihui.param.GetUnReadSystemMessageCountParam
import com.example.yizhihui.param.GetUserInfoParam
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 首页"我"：用户信息、未读消息数，以及各个个人页面的入口
 */
class ProfileFragment : Fragment(), View.OnClickListener {

    companion object {
        val TAG: String = ProfileFragment::class.java.simpleName
        //登录成功后发送 what = 1，刷新用户信息
        var mProfileMsgHandler: Handler? = null
        /**
         * Request code that onActivityResult uses to recognise the return from the settings
         * screen.
         */
        private const val REQUEST_SETTING = 1
    }

    /**
     * Last user info received; it is null before the first success and after logout, and then the
     * extras sent from onClick are null.
     */
    private var mUserInfo: UserInfoBean? = null
    /**
     * The comment and system counts are kept apart because their responses arrive separately and
     * the badge shows their sum.
     */
    private var mUnreadComment = 0
    private var mUnreadSystem = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // EventBus throws if the same subscriber registers twice; this check avoids that.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_profile, container, false)
        // Every row in this list uses this fragment as its listener, and onClick tells them apart
        // by id.
        val ids = intArrayOf(R.id.llProfileUser, R.id.llProfileDynamic, R.id.llProfileQuestion, R.id.llProfileFocus,
                R.id.llProfileFans, R.id.llProfileMessage, R.id.llProfileNotice, R.id.llProfilePoints,
                R.id.llProfileDevice, R.id.llProfileFav, R.id.llProfileHelp, R.id.llProfileSetting)
        for (id in ids) {
            view.findViewById<View>(id).setOnClickListener(this)
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Replaced each time the host activity is created. It lives in the companion so other
        // screens can ask for a refresh with what == 1 without holding this fragment. Handler()
        // binds to the current thread's Looper, which here is the main thread.
        mProfileMsgHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == 1) {
                    refresh()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from any sub-screen reloads the header and counts.
        refresh()
    }

    override fun onDestroy() {
        // Cleared before unregistering, so the companion stops pointing at this fragment's handler
        // once the fragment is gone.
        mProfileMsgHandler = null
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event: ProfileFragmentEvent) {
        // Type 2 reloads only the user info and skips the login check and the unread counts; every
        // other type goes through refresh().
        when (event.type) {
            2 -> getUserInfo()      //发帖后刷新帖子数
            else -> refresh()       //切换到"我"
        }
    }

    private fun refresh() {
        if (!GlobalValues.bHasLogined) {
            showLoggedOut()
            return
        }
        getUserInfo()
        getUnreadCount()
    }

    private fun getUserInfo() {
        // A fragment detached from its activity has no context for the request, so nothing is
        // sent.
        val act = activity ?: return
        HttpRequest.httpGet(act, GetUserInfoParam(), object : ResponseCallBack {
            override fun onSuccess(response: String) {
                showUserInfo(Gson().fromJson(response, UserInfoBean::class.java))
            }

            override fun onFail(code: Int, errorMessage: String) {
                // The method-name prefix tells the shared error handler which request failed; the
                // header keeps what it last showed.
                GlobalValues.handleErrMsg(code.toString(), "getUserInfo:$errorMessage", act)
            }
        })
    }

    private fun showUserInfo(bean: UserInfoBean) {
        mUserInfo = bean
        // mUserInfo is stored before this check, so a response that arrives after the view is
        // destroyed still updates the data that later taps use.
        val root = view ?: return
        root.findViewById<TextView>(R.id.tvProfileName).text = bean.userName
        root.findViewById<TextView>(R.id.tvProfileLevel).text = "LV" + bean.level
        root.findViewById<TextView>(R.id.tvProfileSignature).text = bean.userSignature
        root.findViewById<TextView>(R.id.tvProfileDynamicCount).text = bean.userDynamicCount
        root.findViewById<TextView>(R.id.tvProfileQuestionCount).text = bean.userQuestionCount
        root.findViewById<TextView>(R.id.tvProfileFocusCount).text = bean.userFocusCount
        root.findViewById<TextView>(R.id.tvProfileFansCount).text = bean.userFansCount
        // The head image URL joins GlobalValues.URL_GET_PATH, the icon and pic_w100_h100, and
        // loads with the shared circle option.
        Glide.with(this).load(GlobalValues.URL_GET_PATH + bean.userIcon + GlobalValues.pic_w100_h100)
                .apply(GlobalValues.optCircle).into(root.findViewById<ImageView>(R.id.ivProfileHead))
    }

    private fun showLoggedOut() {
        val root = view ?: return
        root.findViewById<TextView>(R.id.tvProfileName).text = "点击登录"
        for (id in intArrayOf(R.id.tvProfileLevel, R.id.tvProfileSignature, R.id.tvProfileDynamicCount,
                R.id.tvProfileQuestionCount, R.id.tvProfileFocusCount, R.id.tvProfileFansCount)) {
            root.findViewById<TextView>(id).text = ""
        }
        root.findViewById<ImageView>(R.id.ivProfileHead).setImageDrawable(null)
        // Dropping the info and zeroing both counts before showUnreadCount also clears the red dot
        // and sends a badge of 0; for example, counts of 2 and 3 drop from a total of 5 to 0.
        mUserInfo = null
        mUnreadComment = 0
        mUnreadSystem = 0
        showUnreadCount()
    }

    private fun getUnreadCount() {
        val act = activity ?: return
        HttpRequest.httpGet(act, GetUnReadCommentMessageCountParam(), object : ResponseCallBack {
            override fun onSuccess(response: String) {
                // The body is trimmed and parsed: " 4" gives 4, while a non-numeric body such as
                // "abc" gives 0.
                mUnreadComment = response.trim().toIntOrNull() ?: 0
                // Each response recomputes the total with the other count's latest value, so the
                // badge may show one part alone until the second response arrives.
                showUnreadCount()
            }

            override fun onFail(code: Int, errorMessage: String) {
                // On failure the previous count is kept.
                GlobalValues.handleErrMsg(code.toString(), "getUnreadCount:$errorMessage", act)
            }
        })
        HttpRequest.httpGet(act, GetUnReadSystemMessageCountParam(), object : ResponseCallBack {
            override fun onSuccess(response: String) {
                mUnreadSystem = response.trim().toIntOrNull() ?: 0
                showUnreadCount()
            }

            override fun onFail(code: Int, errorMessage: String) {
                GlobalValues.handleErrMsg(code.toString(), "getUnreadCount:$errorMessage", act)
            }
        })
    }

    /**
     * 未读数显示在"消息"条目上，并更新底部菜单的红点和桌面角标
     */
    private fun showUnreadCount() {
        // Example: 2 replies and 3 system messages give 5, so the row shows 5 and the red-dot flag
        // becomes true.
        val total = mUnreadComment + mUnreadSystem
        view?.findViewById<TextView>(R.id.tvProfileUnreadCount)?.apply {
            text = total.toString()
            visibility = if (total > 0) View.VISIBLE else View.GONE
        }
        // The menu event fires only when the dot flips between shown and hidden. The badge event
        // below goes out on every call, including 0.
        if (GlobalValues.bIsShowProfileMsgRedDot != total > 0) {
            GlobalValues.bIsShowProfileMsgRedDot = total > 0
            EventBus.getDefault().post(UpdateMenuIconEvent())
        }
        EventBus.getDefault().post(UpdateAppBadgerEvent(total))
    }

    override fun onClick(v: View) {
        // While logged out, every row leads to the login screen instead of its own page.
        if (!GlobalValues.bHasLogined) {
            startActivity(Intent(context, LoginByMobileActivity::class.java))
            return
        }
        when (v.id) {
            // Passes the current icon, name and signature; they are null if the info has not
            // loaded yet.
            R.id.llProfileUser -> startActivity(Intent(context, ProfileSettingPersonalInfo::class.java).apply {
                putExtra("user_icon", mUserInfo?.userIcon)
                putExtra("user_name", mUserInfo?.userName)
                putExtra("user_signature", mUserInfo?.userSignature)
            })
            R.id.llProfileDynamic -> open(ProfileDynamic::class.java)
            R.id.llProfileQuestion -> open(ProfileQuestion::class.java)
            R.id.llProfileFocus -> open(ProfileFoucsActivity::class.java)
            R.id.llProfileFans -> open(ProfileFansActivity::class.java)
            R.id.llProfileMessage -> open(ProfileMessageAct::class.java)
            R.id.llProfileNotice -> open(MaintainNoticeActivity::class.java)
            R.id.llProfilePoints -> startActivity(Intent(context, ProfilePointsActivity::class.java)
                    .putExtra("has_signed_today", mUserInfo?.hasSignedToday))
            R.id.llProfileDevice -> open(MyDeviceAct::class.java)
            R.id.llProfileFav -> open(ProfileFavActivity::class.java)
            R.id.llProfileHelp -> open(HelpFeedBackAct::class.java)
            R.id.llProfileSetting -> startActivityForResult(Intent(context, ProfileSettingActivity::class.java), REQUEST_SETTING)
        }
    }

    private fun open(cls: Class<*>) {
        startActivity(Intent(context, cls))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //设置页退出登录后返回 RESULT_OK
        if (requestCode == REQUEST_SETTING && resultCode == android.app.Activity.RESULT_OK) {
            // Blanks the header and counts at once, then opens the login screen.
            showLoggedOut()
            startActivity(Intent(context, LoginByMobileActivity::class.java))
        }
    }
}
