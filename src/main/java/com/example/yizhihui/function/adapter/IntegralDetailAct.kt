/*
 * Shows a user's points detail screen: a header with avatar, level and point totals, and three
 * tabbed lists of point records below it. onCreate sets the layout, then initView wires the back
 * button and builds the pager, and only then does initData start the request. When the request
 * succeeds, the JSON is parsed into a PointRecordBean and fillData writes the header. The tab
 * fragments are set up separately through IntegralDetailFrag, so the header data is not passed to
 * them.
 */
package com.example.yizhihui.function.adapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.example.yizhihui.R
import com.example.yizhihui.bean.PointRecordBean
import com.example.yizhihui.extension.BaseActivity
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.integral.IntegralDetailFrag
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.param.GetPointRecordParam
import com.example.yizhihui.utils.ImageLoadHelper
import com.google.gson.Gson
import kotlinx.android.synthetic.main.act_integral_detail.*

class IntegralDetailAct : BaseActivity() {
    private lateinit var viewPagerAdapter: ViewPagerAdapter
    // mTitles and fragments are parallel lists: the title at index i labels the fragment at index
    // i, so both must be appended in the same order.
    private val mTitles = ArrayList<String>()
    private val fragments = ArrayList<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_integral_detail)
        super.onCreate(savedInstanceState)
        initView()
        initData()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.integral_detail)
        setOnclickListener(onClickListener, btnBack)
        initViewPager()
    }

    private fun initData() {
        getData()
    }

    private fun getData() {
        // The request uses a default GetPointRecordParam with no tab filter set here; if parsing
        // yields null, the header is left unfilled.
        HttpRequest.httpGet(this, GetPointRecordParam(), object : ResponseCallBack {
            override fun onSuccess(response: String) {
                val bean = Gson().fromJson(response, PointRecordBean::class.java)
                bean?.let {
                    fillData(bean)
                }
            }

            // On failure the server's message is shown as a short toast and the header keeps its
            // layout defaults.
            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@IntegralDetailAct, errorMessage, Toast.LENGTH_SHORT).show()
            }
        })

    }

    private fun fillData(data: PointRecordBean) {
        // The avatar URL appends headImageId to URL_GET_PATH and asks for a 300 by 300 image.
        val s = "${GlobalValues.URL_GET_PATH}${data.headImageId}&width=300&height=300"
        ImageLoadHelper.init().with(this).loadToImage(s, ivHead)
        tvLevel.text = data.level
        tvAccumulatedPoints.text = String.format(getString(R.string.accumulated_points), data.pointHistory)
        tvAvailablePoints.text = String.format(getString(R.string.available_points), data.point)
    }

    private fun initViewPager() {
        mTitles.add(getString(R.string.all))
        mTitles.add(getString(R.string.income))
        mTitles.add(getString(R.string.expenditure))
        fragments.add(IntegralDetailFrag.getFragment(GetPointRecordParam.ALL))
        fragments.add(IntegralDetailFrag.getFragment(GetPointRecordParam.INCOME))
        fragments.add(IntegralDetailFrag.getFragment(GetPointRecordParam.EXPENDITURE))
        viewPagerAdapter = ViewPagerAdapter(supportFragmentManager, fragments, mTitles)
        viewpager.adapter = viewPagerAdapter
        tabLayout.setViewPager(viewpager)
        // With three pages, a limit of 3 keeps every tab's fragment alive, so switching tabs does
        // not destroy and recreate them.
        viewpager.offscreenPageLimit = fragments.size
    }

    val onClickListener = View.OnClickListener { v ->
        when (v!!.id) {
            R.id.btnBack -> onBackPressed()
        }
    }

    companion object {
        /**
         * Starts this screen from any Context; no extras are passed.
         */
        fun start(context: Context) {
            val intent = Intent(context, IntegralDetailAct::class.java)
            context.startActivity(intent)
        }
    }

}
