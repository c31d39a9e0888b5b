/*
 * Shows another user's profile. The activity reads a user id from its launching intent, fetches
 * that user's info over HTTP, fills the header views and builds a two-page pager of that user's
 * posts. The follow button either follows at once or, after a confirm dialog, unfollows. Each of
 * those requests re-fetches the profile on success, and getData then refreshes only the button
 * because otherUserInfoBean is already set. Each time the button state is shown, an
 * OperateFansEvent is posted.
 */
package com.example.yizhihui.function.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import com.example.yizhihui.R
import com.example.yizhihui.bean.OtherUserInfoBean
import com.example.yizhihui.event.OperateFansEvent
import com.example.yizhihui.extension.BaseActivity
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.adapter.ViewPagerAdapter
import com.example.yizhihui.function.dialog.CommonConfirmDialog
import com.example.yizhihui.function.huatan.FlowerbedPostFrag
import com.example.yizhihui.function.main.HuawenFragment
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.param.CancelFocusUserParam
import com.example.yizhihui.param.GetOtherUserInfoParam
import com.example.yizhihui.param.SetFocusUserParam
import com.example.yizhihui.utils.ImageLoadHelper
import com.google.gson.Gson
import kotlinx.android.synthetic.main.act_user_detail.*

class UserDetailAct : BaseActivity() {

    // The profile's user id, taken from the intent; all three requests and both pager fragments
    // use it.
    private lateinit var id: String

    // Whether this is initialized decides if a response redraws the whole header or only the
    // follow button; taps on the follow button are ignored until it is set.
    private lateinit var otherUserInfoBean: OtherUserInfoBean

    private lateinit var viewPagerAdapter: ViewPagerAdapter
    private val mTitles = arrayListOf<String>()
    private val fragments = arrayListOf<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_user_detail)
        super.onCreate(savedInstanceState)

        initView()

        initData()
    }

    private fun initView() {

        setOnclickListener(onClickListener,
                btnBack, btnFocused, imgHead)
    }

    private fun initData() {
        parseIntent()

    }

    companion object {
        val UserId = "UserId"

        /**
         * Returns without opening anything when the id equals the logged-in user's id, so this
         * screen is only reached for other users.
         */
        fun start(context: Context, id: String) {
            if (TextUtils.equals(id, GlobalValues.userLoginId)) {  //如果是查看自己动态的时候就不跳转
                return
            }
            val intent = Intent(context, UserDetailAct::class.java)
            intent.putExtra(UserId, id)
            context.startActivity(intent)
        }
    }

    private fun parseIntent() {
        // Both the first data request and the pager setup depend on id being assigned here.
        id = intent.getStringExtra(UserId)
        if (this::id.isInitialized) {

            getData()
            initViewPager()
        }

    }

    private fun getData() {
        HttpRequest.httpGet(this, GetOtherUserInfoParam(id), object : ResponseCallBack {
            override fun onSuccess(response: String) {
                val bean = Gson().fromJson<OtherUserInfoBean>(response, OtherUserInfoBean::class.java)

                // A null bean, which Gson returns for an empty response, leaves the screen as it
                // was.
                if (bean != null) {
                    // Already shown once: only the follow state needs refreshing
                    if (this@UserDetailAct::otherUserInfoBean.isInitialized) {
                        otherUserInfoBean = bean
                        setFocus()
                    } else {
                        otherUserInfoBean = bean
                        setData()
                    }
                }

            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@UserDetailAct, errorMessage, Toast.LENGTH_SHORT).show()
            }

        })
    }

    private fun setData() {
        if (!this::otherUserInfoBean.isInitialized) return
        tvName.text = otherUserInfoBean.userName
        // The level value is appended to the localized label prefix.
        tvLevel.text = getString(R.string.level2) + otherUserInfoBean.level

        // A null or empty signature shows the hint text instead.
        if (TextUtils.isEmpty(otherUserInfoBean.userSignature)) {
            tvDescription.text = getString(R.string.user_description_hint)
        } else {
            tvDescription.text = otherUserInfoBean.userSignature
        }

        tvFocusNum.text = otherUserInfoBean.userFocusCount
        tvFansNum.text = otherUserInfoBean.userFansCount

        // The icon URL is the base path plus the icon value plus a fixed 50x50 size query.
        ImageLoadHelper.init().with(this).loadToImage(GlobalValues.URL_GET_PATH + otherUserInfoBean.userIcon + "&width=50&height=50", imgHead)
        setFocus()
    }

    private fun setFocus() {
        // Only the string "1" means followed; any other value, including null, is treated as not
        // followed, and the button is selected only in that case.
        when (otherUserInfoBean.isFocus) {
            "1" -> { //已关注
                btnFocused.isSelected = false
                btnFocused.text =getString( R.string.subscribed)
            }
            else -> {  //未关注
                btnFocused.isSelected = true
                btnFocused.text = getString(R.string.add_subscribe)
            }
        }

        // Posted on the first load as well as after every follow or unfollow refresh.
        post(OperateFansEvent())
    }

    // Appends to mTitles and fragments, so it is meant to run once, after id is set.
    private fun initViewPager() {
        mTitles.add(getString(R.string.flower_show))
        mTitles.add(getString(R.string.flower_asked))

        // Both pages receive the same user id and differ only by forum type.
        fragments.add(FlowerbedPostFrag.getFragment(GlobalValues.FORUM_TYPE_HUAXIU, id ))
        fragments.add(HuawenFragment.getFragment(GlobalValues.FORUM_TYPE_HUAWEN ,id))
        viewPagerAdapter = ViewPagerAdapter(supportFragmentManager, fragments, mTitles)
        viewPager.adapter = viewPagerAdapter
        // A limit equal to the page count keeps both pages alive when switching tabs.
        viewPager.offscreenPageLimit = fragments.size
        viewPager.setCanNotScroll(false)

        tabLayout.setViewPager(viewPager)
    }

    val onClickListener = View.OnClickListener {
        when (it.id) {
            R.id.btnBack -> onBackPressed()
            R.id.btnFocused -> {
                if (this::otherUserInfoBean.isInitialized) judgeStatus()
            }
        }
    }

    private fun judgeStatus() {
        // Uses the same "1" rule as setFocus: a followed user needs confirmation before
        // unfollowing, otherwise the follow request is sent directly.
        when (otherUserInfoBean.isFocus) {
            "1" -> {
                showCancelDialog()
            }
            else -> {
                setFocusUser()
            }
        }
    }


    private fun showCancelDialog() {
        CommonConfirmDialog.getDialog(getString(R.string.sure_not_to_follow), getString(R.string.btn_cancel), getString(R.string.btn_confirm))
                .setOnCallBack(object : CommonConfirmDialog.OnCallBack {
                    override fun onCallBack(view: View) {
                        when (view!!.id) {
                            // Only the positive button triggers the unfollow; any other button
                            // just closes the dialog.
                            R.id.btnPositive -> cancelFocusUser()
                        }
                    }
                })
                .setOutCancel(false)
                .show(supportFragmentManager)
    }

    //取消关注别人
    private fun cancelFocusUser() {

        HttpRequest.httpGet(this, CancelFocusUserParam(id), object : ResponseCallBack {
            override fun onSuccess(response: String) {
                // Re-fetching takes the initialized branch in getData, so only the follow button
                // and the event are refreshed.
                getData()
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@UserDetailAct, errorMessage, Toast.LENGTH_SHORT).show()
            }

        })
    }

    //关注别人
    private fun setFocusUser() {

        HttpRequest.httpGet(this, SetFocusUserParam(id), object : ResponseCallBack {
            override fun onSuccess(response: String) {
                // As with unfollowing, the new follow state comes from the server rather than
                // being flipped locally.
                getData()
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@UserDetailAct, errorMessage, Toast.LENGTH_SHORT).show()
            }

        })
    }
}
