/*
 * Runs a tabbed post-feed screen: a tab bar drives a ViewPager of four post-list pages, and the
 * header offers search and a floating add button. onCreateView looks up the views, then
 * initViewPager fills the parallel title and fragment lists and binds them to the pager and tabs.
 * onActivityCreated then routes clicks to this fragment's onClick and installs the shared
 * companion handler. The add button opens a lazily built popup that dims the window while it is
 * shown and restores it on dismiss. onDestroyView closes the popup, and the posting paths check
 * the global login state before opening any post screen.
 */
package com.example.yizhihui.function.main

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.example.yizhihui.R
import com.example.yizhihui.extension.BaseFragment
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.adapter.ViewPagerAdapter
import com.example.yizhihui.function.dialog.ChoosePostPop
import com.example.yizhihui.function.huatan.FlowerBedSearchAct
import com.example.yizhihui.function.huatan.FlowerbedPostFrag
import com.example.yizhihui.function.huatan.PostCommAndShareActivity
import com.example.yizhihui.function.huatan.PostFlowerAndPlantActivity
import com.example.yizhihui.function.huatan.PostHuaxiuOrHuawen
import com.example.yizhihui.function.huatan.PostQuestionAndAnswerActivity
import com.example.yizhihui.function.loginregister.LoginByMobileActivity
import com.example.yizhihui.utils.DensityUtils
import com.example.yizhihui.view.MyTabLayout

class DashboardFragment : BaseFragment(), TabLayout.OnTabSelectedListener{

    /**
     * Starts as the huaxiu type; onTabSelected overwrites it on every tab selection.
     */
    private var curTabType = GlobalValues.FORUM_TYPE_HUAXIU
    private lateinit var mAdapter: ViewPagerAdapter
    lateinit var tabLayout: MyTabLayout
    lateinit var viewPager: ViewPager
    /**
     * Built on the first showPostPopup call and reused afterwards, so every later access must
     * first check isInitialized.
     */
    internal lateinit var choosePostPop: ChoosePostPop


    /**
     * Parallel to mFragments: the title at index i labels the page at index i, and both lists go
     * to the same adapter.
     */
    lateinit var mTitles: ArrayList<String>
    lateinit var mFragments: ArrayList<Fragment>

    companion object {
        val TAG: String = DashboardFragment::class.java.simpleName
        // Held in the companion, so it is shared by all instances and replaced each time
        // onActivityCreated runs.
        var mDashboardMsgHandler: Handler? = null

        fun newInstance(): DashboardFragment {
            return DashboardFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        activity?.setTitle(getString(R.string.title_dashboard))

        val view = inflater.inflate(R.layout.fragment_dashboard, container, false)

        //tabLayout
        initView(view)
        //数据初始化
        initViewPager()

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The fragment is the click listener for both views, and onClick dispatches by view id;
        // view is non-null here because onCreateView has already returned it.
        view!!.findViewById<LinearLayout>(R.id.iv_search).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.iv_floating_add).setOnClickListener(this)

        mDashboardMsgHandler = DashboardFragmentOnActivityCreatedClosure()

    }

    private fun initView(view: View) {

        tabLayout = view.findViewById(R.id.tabLayout)
        viewPager = view.findViewById(R.id.viewPager)
    }

    private fun initViewPager() {

        // reuse the existing lists when the view is recreated
        if (this::mTitles.isInitialized) {
            // Clearing instead of appending keeps the list at exactly four entries when the view
            // is rebuilt, so tab titles never repeat.
            mTitles.clear()
        } else {
            mTitles = ArrayList()
        }
        mTitles.add("精选")
        mTitles.add("话题")
        mTitles.add("花秀")
        mTitles.add("花问")

        if (this::mFragments.isInitialized) {
            mFragments.clear()
        } else {
            mFragments = ArrayList()
        }
        // The first page uses the no-argument factory, the next two pass a forum type, and the
        // last page is a different fragment class.
        mFragments.add(FlowerbedPostFrag.getFragment())
        mFragments.add(FlowerbedPostFrag.getFragment(GlobalValues.FORUM_TYPE_TOPIC))
        mFragments.add(FlowerbedPostFrag.getFragment(GlobalValues.FORUM_TYPE_HUAXIU))
        mFragments.add(HuawenFragment())

        // childFragmentManager nests the page fragments inside this fragment, so they follow its
        // lifecycle.
        mAdapter = ViewPagerAdapter(childFragmentManager, mFragments, mTitles)
        tabLayout.setDataList(mTitles)
        // A limit equal to the page count (4) keeps all pages alive, so switching tabs never
        // rebuilds a page.
        viewPager.offscreenPageLimit = mFragments.size
        viewPager.adapter = mAdapter
        // This runs after the adapter is set, so the tabs are generated from the adapter's pages
        // and stay in sync with swipes.
        tabLayout.setupWithViewPager(viewPager)
        viewPager.currentItem = 0
    }

    /**
     * 数据初始化
     * */
    private fun initData() {



    }

    override fun onTabReselected(p0: TabLayout.Tab?) {

    }

    override fun onTabUnselected(p0: TabLayout.Tab?) {

        // The tab gets the custom layout lazily, so android.R.id.text1 exists before styling;
        // unselected tabs use regular 15sp text.
        if (p0?.customView == null &&p0!= null) {
            p0.setCustomView(R.layout.custom_tab_layout_text)
        }

        val textView = p0?.customView?.findViewById<TextView>(android.R.id.text1)
        textView?.typeface = Typeface.DEFAULT
        textView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
    }

    override fun onTabSelected(p0: TabLayout.Tab?) {
        // A null tab throws here. Positions are stored 1-based: tab position 0 is saved as
        // gCurTabId 1.
        val curIndx = p0?.position!! + 1
        GlobalValues.gCurTabId = curIndx

        // For example, position 1 matches neither case and falls to else, which gives the huaxiu
        // type.
        when (p0?.position) {
            3 -> {
                curTabType = GlobalValues.FORUM_TYPE_HUAXIU
            }
            4 -> {
                curTabType = GlobalValues.FORUM_TYPE_HUAWEN
            }
            else -> {
                curTabType = GlobalValues.FORUM_TYPE_HUAXIU
            }
        }


        if (p0?.customView == null &&p0!= null) {
            p0.setCustomView(R.layout.custom_tab_layout_text)
        }

        val textView = p0?.customView?.findViewById<TextView>(android.R.id.text1)
        // Selected tabs use bold 18sp text, mirroring the 15sp regular style in onTabUnselected.
        textView?.typeface = Typeface.DEFAULT_BOLD
        textView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)


    }

    private fun titleBarSearch() {
        // Requires the fragment to still be attached, because activity is force-unwrapped.
        FlowerBedSearchAct.start(activity!!)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    private fun tipUserIsNeedToReloginDialog() {
        // If there is no context, no builder is created and nothing is shown.
        val builder = this.context?.let { AlertDialog.Builder(it) }
        if (builder != null) {
            builder.setMessage("用户请先登录")
            // Because the dialog cannot be cancelled, the user must press one of the two buttons
            // to close it.
            builder.setCancelable(false)
            builder.setPositiveButton("确定") { di, i ->
                val intent = Intent(activity, LoginByMobileActivity::class.java)
                startActivity(intent)
            }
            builder.setNegativeButton("取消", DashboardFragmentTipUserIsNeedToReloginDialogClosure2)
            builder.show()
        }
    }


    private fun addButton(type: Int) {
        // Any type other than huaxiu gets the second label.
        val name =  if (type == GlobalValues.FORUM_TYPE_HUAXIU) "花秀" else "花问"

        // Without a login, only the login prompt appears; otherwise the chooser opens with request
        // code 100 and the same post_type/post_name extras the popup uses.
        if (!GlobalValues.bHasLogined) {
            tipUserIsNeedToReloginDialog()
        } else {

            val intent = Intent(activity, ChoseXiuOrWenActivity::class.java)
            intent.putExtra("post_type", type)
            intent.putExtra("post_name", name)
            startActivityForResult(intent, 100)

        }
    }


    override fun onClick(v: View) {
        // The base class handler runs first, and then the id-specific action.
        super.onClick(v)

        when (v.id) {
            R.id.iv_search -> { //点击搜索
                titleBarSearch()
            }
            R.id.iv_floating_add -> { //点击添加按钮

                showPostPopup()
            }
        }
    }

    private fun showPostPopup() {

        // The popup and its callback are created only once; the callback dismisses the popup
        // before starting the post screen with the matching type and label.
        if (!this::choosePostPop.isInitialized) {
            choosePostPop = ChoosePostPop(this.context!!)
            choosePostPop.setOnCallBack(object : ChoosePostPop.OnCallBack {
                override fun onItemClick(view: View) {
                    choosePostPop.dismiss()
                    when (view.id) {
                        R.id.btnFlowerShow -> {
                            val intent = Intent(activity, PostHuaxiuOrHuawen::class.java)
                            intent.putExtra("post_type", GlobalValues.FORUM_TYPE_HUAXIU)
                            intent.putExtra("post_name", "花秀")
                            startActivity(intent)
                        }
                        R.id.btnFlowerAsk -> {
                            val intent = Intent(activity, PostHuaxiuOrHuawen::class.java)
                            intent.putExtra("post_type", GlobalValues.FORUM_TYPE_HUAWEN)
                            intent.putExtra("post_name", "花问")
                            startActivity(intent)
                        }
                    }
                }
            })

        }

        // The listener is set on every show and restores full opacity whenever the popup closes.
        choosePostPop.setOnDismissListener(PopupWindow.OnDismissListener {
            setBackground(1f)
        })

        // The x offset is minus half of 125dp in pixels; at density 2, 125dp is 250px, so the
        // popup shifts 125px left of the button.
        choosePostPop.showAsDropDown(view!!.findViewById<ImageView>(R.id.iv_floating_add), -(DensityUtils.dpToPx(this.context!!, 125) / 2), 0)
        // The window is dimmed only after the popup is shown, and the dismiss listener above
        // undoes it.
        setBackground(0.6f)

    }

    /**
     * 设置添加屏幕的背景透明度
     * @param useRange
     */
    private fun setBackground(useRange: Float) {
        //设置透明
        val lp = activity!!.window.attributes
        if (useRange == 1f) {
            lp.alpha = useRange
            //设置成灰色
        } else {
            lp.alpha = useRange
        }
        // The attributes must be assigned back to the window, or the changed alpha is not applied.
        activity!!.window.attributes = lp
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (this::choosePostPop.isInitialized) {
            // Dismissing here keeps the popup from outliving the view that holds its anchor
            // button.
            if (choosePostPop.isShowing) {
                choosePostPop.dismiss()
            }
        }
    }


    private fun titleBarImagePost() {
        // This path checks for an empty login token, while addButton checks the bHasLogined flag.
        if (GlobalValues.userLoginToken.isEmpty()) {
            val builder = this.context?.let { AlertDialog.Builder(it) }
            if (builder != null) {
                builder.setMessage("用户请先登录")
                builder.setCancelable(false)
                builder.setPositiveButton("确定") { di, i ->
                    val intent = Intent(activity, LoginByMobileActivity::class.java)
                    startActivity(intent)
                }
                builder.setNegativeButton("取消", DashboardFragmentTitleBarImagePostClosure2)
                builder.show()
            }
        } else {
           val items = arrayOf("花草天地","交流分享", "宜植惠问答")
            AlertDialog.Builder(activity).apply {
                setTitle("选择发帖板块：")
                setIcon(R.drawable.icon_h1_selected)
                // The list index picks both the screen and the request code: 0, 1 and 2 map to
                // request codes 1, 2 and 3.
                setItems(items) { _, which ->
                    when (which) {
                        0 -> {
                          //花草天地
                            val intent  = Intent(activity, PostFlowerAndPlantActivity::class.java)
                            startActivityForResult(intent,1)
                        }
                        1 -> {
                            //交流分享
                            val intent = Intent(activity, PostCommAndShareActivity::class.java)
                            startActivityForResult(intent,2)
                        }
                        2 -> {
                            //宜植惠问答
                            val intent = Intent(activity, PostQuestionAndAnswerActivity::class.java)
                            startActivityForResult(intent,3)
                        }
                    }
                }
            }.create().show()
        }
    }
}
