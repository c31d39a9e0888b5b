/*
 * Shows a scrolling list of points records under three header tabs. onCreate sets the layout,
 * builds the list and adapter in initView, wires the clicks, then starts one HTTP GET. On success,
 * the parsed beans are copied into the list the adapter holds, and the adapter is told to redraw.
 * The list and adapter are shared state, so initView must run before any fillData call.
 */
package com.example.yizhihui.function.profile

import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.example.yizhihui.R
import com.example.yizhihui.bean.PointsDetailBean
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.adapter.PointsDetailAdapter
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.listener.ItemClickCallBack
import com.example.yizhihui.param.GetPointsDetailParam
import com.example.yizhihui.utils.TurnDataUtil

class PointsDetailActivity: ToolBarActivity() {

    val test_str2 = "[{\"id\":\"12701\",\"name\":\"2020-06-08 18:00\", \"marks\":\"+10\"}," +
            "{\"id\":\"12701\",\"name\":\"2020-06-08 18:00\", \"marks\":\"+20\"},\n" +
            "{\"id\":\"12701\",\"name\":\"2020-06-08 18:00\", \"marks\":\"+50\"}," +
            "{\"id\":\"12701\",\"name\":\"2020-06-08 18:00\", \"marks\":\"+10\"},\n" +
            "{\"id\":\"12701\",\"name\":\"2020-06-08 18:00\", \"marks\":\"+100\"}," +
            "{\"id\":\"12701\",\"name\":\"2020-06-08 18:00\", \"marks\":\"+20\"},\n" +
            "{\"id\":\"12701\",\"name\":\"2020-06-08 18:00\", \"marks\":\"+30\"}]"

    /**
     * Looked up on first use, which happens in initView after setContentView; the result is then
     * cached.
     */
    private val rvPointsDetail by lazy { findViewById<RecyclerView>(R.id.rv_points_detail) }
    /**
     * This same instance is handed to the adapter, so it must be changed in place. Assigning a new
     * list would leave the adapter showing the old one.
     */
    private lateinit var listPointsDetail:ArrayList<PointsDetailBean>
    private lateinit var adapterPointsDetail: PointsDetailAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so the base class's onCreate already sees the
        // content view.
        setContentView(R.layout.activity_points_detail)
        super.onCreate(savedInstanceState)
        // initView must come before initData. A response reaching fillData touches the lateinit
        // list and adapter, which would throw if they were not yet assigned.
        initView()
        initViewAndEvent()
        initData()
    }

    private fun initViewAndEvent() {
        // The activity is the listener for all four views, so their taps arrive in onClick below.
        findViewById<ImageView>(R.id.iv_tool_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_all).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_get).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_give).setOnClickListener(this)
    }

    private fun initData(){
        getPointsDetailData()
    }

    override fun onClick(v: View){
        // The base handler runs first. Then the id selects a tab or closes the screen, and any
        // other id is ignored here.
        super.onClick(v)
        when(v.id){
            R.id.tv_all -> pointsAll()      //全部
            R.id.tv_get -> pointsGet()      //获取
            R.id.tv_give -> pointsGive()    //给予
            R.id.iv_tool_back -> this.finish()
        }
    }

    /**
     * The selected tab gets bold 17sp text and a visible underline. The other two get regular 15sp
     * text and INVISIBLE underlines, which keep their space so the headers do not shift. pointsGet
     * and pointsGive follow the same pattern for their own tab.
     */
    private fun pointsAll(){
        findViewById<TextView>(R.id.tv_all).typeface = Typeface.DEFAULT_BOLD
        findViewById<TextView>(R.id.tv_all).setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        findViewById<LinearLayout>(R.id.line_all).visibility = View.VISIBLE

        findViewById<TextView>(R.id.tv_get).typeface = Typeface.DEFAULT
        findViewById<TextView>(R.id.tv_get).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        findViewById<LinearLayout>(R.id.line_get).visibility = View.INVISIBLE

        findViewById<TextView>(R.id.tv_give).typeface = Typeface.DEFAULT
        findViewById<TextView>(R.id.tv_give).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        findViewById<LinearLayout>(R.id.line_give).visibility = View.INVISIBLE
    }

    private fun pointsGet(){
        findViewById<TextView>(R.id.tv_all).typeface = Typeface.DEFAULT
        findViewById<TextView>(R.id.tv_all).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        findViewById<LinearLayout>(R.id.line_all).visibility = View.INVISIBLE

        findViewById<TextView>(R.id.tv_get).typeface = Typeface.DEFAULT_BOLD
        findViewById<TextView>(R.id.tv_get).setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        findViewById<LinearLayout>(R.id.line_get).visibility = View.VISIBLE

        findViewById<TextView>(R.id.tv_give).typeface = Typeface.DEFAULT
        findViewById<TextView>(R.id.tv_give).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        findViewById<LinearLayout>(R.id.line_give).visibility = View.INVISIBLE
    }

    private fun pointsGive(){
        findViewById<TextView>(R.id.tv_all).typeface = Typeface.DEFAULT
        findViewById<TextView>(R.id.tv_all).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        findViewById<LinearLayout>(R.id.line_all).visibility = View.INVISIBLE

        findViewById<TextView>(R.id.tv_get).typeface = Typeface.DEFAULT
        findViewById<TextView>(R.id.tv_get).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        findViewById<LinearLayout>(R.id.line_get).visibility = View.INVISIBLE

        findViewById<TextView>(R.id.tv_give).typeface = Typeface.DEFAULT_BOLD
        findViewById<TextView>(R.id.tv_give).setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        findViewById<LinearLayout>(R.id.line_give).visibility = View.VISIBLE
    }

    //获取积分明细
    private fun getPointsDetailData(){
        // The request is asynchronous. Success fills the list, and failure shows the error message
        // as a short toast.
        HttpRequest.httpGet(this, GetPointsDetailParam(), object : ResponseCallBack {
            override fun onSuccess(response: String) {
                val list:List<PointsDetailBean>? =
                    TurnDataUtil.turnToList(test_str2, PointsDetailBean::class.java)
                // A null parse result leaves the current list and screen unchanged.
                if(list != null){
                    fillData(list)
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@PointsDetailActivity, errorMessage, Toast.LENGTH_SHORT).show()
            }
        })

    }

    private fun fillData(list : List<PointsDetailBean>){
        // Clear then addAll replaces the contents while keeping the instance the adapter reads, so
        // an empty result empties the screen.
        listPointsDetail.clear()
        listPointsDetail.addAll(list)
        // If the screen is gone or closing, the data is still stored but no redraw is requested.
        if (this.activity == null || this.activity!!.isFinishing)
            return
        adapterPointsDetail.notifyDataSetChanged()
    }

    private fun initView(){
        listPointsDetail = ArrayList()
        // Vertical and not reversed, so the first bean appears at the top.
        rvPointsDetail.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapterPointsDetail = PointsDetailAdapter(context!!, listPointsDetail)
        adapterPointsDetail.setOnclickCallBack(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                // Tapping a row only shows its position in a toast, for example "position=3".
                Toast.makeText(this@PointsDetailActivity, "position=" + position, Toast.LENGTH_SHORT).show()
            }
        })
        rvPointsDetail.adapter = adapterPointsDetail
    }
}
