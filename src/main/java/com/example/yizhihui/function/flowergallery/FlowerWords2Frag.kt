/*
 * Shows flower-talk entries laid out along an arc and keeps a panel of plant and user details in
 * step with the entry that is selected. initView builds the list, the path layout manager and the
 * adapter, and fillData depends on them. When onLazyLoad runs, it fetches entries over HTTP and
 * fillData pads them with four blank beans at each end so every real entry can reach the selection
 * point. Selecting an entry updates the panel. Clicks open either the plant detail screen or the
 * user's profile.
 */
package com.example.yizhihui.function.flowergallery

import android.app.Activity
import android.content.Intent
import android.graphics.Path
import android.graphics.RectF
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.example.yizhihui.R
import com.example.yizhihui.base.BaseLazyFragment
import com.example.yizhihui.bean.FlowerWordBean
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.adapter.FlowerWord2Adapter
import com.example.yizhihui.function.plantinfo.PlantDetail2
import com.example.yizhihui.function.profile.UserDetailAct
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.listener.ItemClickCallBack
import com.example.yizhihui.param.GetRandomFlowerTalkParam
import com.example.yizhihui.utils.DensityUtils
import com.example.yizhihui.utils.ImageLoadHelper
import com.example.yizhihui.utils.TurnDataUtil
import com.wuyr.pathlayoutmanager.PathLayoutManager
import kotlinx.android.synthetic.main.frag_flowers_words.*

//看花说 条目沿弧线排列
class FlowerWords2Frag : BaseLazyFragment() {

    private lateinit var flowersWordsAdapter: FlowerWord2Adapter
    // The adapter is given this same list object, so its contents are changed in place and never
    // replaced. Real entries sit at indices 4 to size-5.
    private lateinit var list: ArrayList<FlowerWordBean>
    private lateinit var mLayoutManager: PathLayoutManager
    // Holds the currently selected entry. Readers check isInitialized because nothing may have
    // been selected yet.
    private lateinit var selectFlowerWordBean: FlowerWordBean

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frag_flowers_words, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Creates list, mLayoutManager and flowersWordsAdapter, which the later data callback
        // uses.
        initView()
        super.onActivityCreated(savedInstanceState)
    }

    override fun onLazyLoad() {
        initData()
    }

    private fun initView() {
        initRecycler()
        setOnClickListener(
                onClickListener,
                llPlantInfo,
                llUserInfo
        )
    }

    private fun initData() {
        getData()
    }

    private fun getData() {
        HttpRequest.httpGet(activity as Activity, GetRandomFlowerTalkParam(),
                object : ResponseCallBack {
                    override fun onSuccess(response: String) {
                        // A null parse result leaves the list as it was.
                        val result = TurnDataUtil.turnToList(response, FlowerWordBean::class.java)
                        if (result != null) {
                            fillData(result)
                        }
                    }

                    override fun onFail(code: Int, errorMessage: String) {
                        Toast.makeText(requireActivity(), errorMessage, Toast.LENGTH_SHORT).show()
                    }
                })
    }

    // With 10 entries from the server, the list becomes 4 blanks, then indices 4–13 real, then 4
    // blanks, giving size 18. The first real entry is at index 4 and the last is at 13, which is
    // size-5.
    fun fillData(data: List<FlowerWordBean>) {
        list.clear()
        list.addAll(data)
        //填充前后空位 4单位
        for (i in 0..3) {
            list.add(0, FlowerWordBean())
        }
        for (i in 0..3) {
            list.add(FlowerWordBean())
        }

        // The list has already been filled at this point, but the view is only refreshed while the
        // activity is alive.
        if (activity == null || activity!!.isFinishing) {
            return
        }
        flowersWordsAdapter.notifyDataSetChanged()
        selectFlowerWordBean = list[4]
        setPlantInfo()
        // Waits 400 ms before scrolling so that the first real entry is brought to the selection
        // point.
        Handler().postDelayed({
            mLayoutManager.smoothScrollToPosition(4)
        }, 400)
    }

    private fun initRecycler() {
        list = ArrayList()
        val path = Path()
        // The oval spans -620 to 80 dp horizontally and -100 to 600 dp vertically, so its centre
        // is at (-270, 250) dp. The arc runs from -60° to +60°, which is the oval's right-hand
        // side, bulging toward the right.
        path.addArc(
                RectF(
                        DensityUtils.dpToPx(context!!, -620).toFloat(),
                        DensityUtils.dpToPx(context!!, -100).toFloat(),
                        DensityUtils.dpToPx(context!!, 80).toFloat(),
                        DensityUtils.dpToPx(context!!, 600).toFloat()
                ), -60f, 120f
        )
        mLayoutManager = PathLayoutManager(path, 300)
        mLayoutManager.setOrientation(RecyclerView.VERTICAL)
        mLayoutManager.setCacheCount(7)
        mLayoutManager.setItemScaleRatio(0.5f, 0.0f, 0.7f, 0.25f, 1.0f, 0.5f, 0.7f, 0.75f, 0.5f, 1.0f)
        mLayoutManager.setAutoSelect(true)
        mLayoutManager.setAutoSelectFraction(0.5f)
        // Selecting a padding blank bounces back to the nearest real entry. With 18 items,
        // position 2 scrolls to 4 and position 15 scrolls to 13. Only real positions refresh the
        // panel.
        mLayoutManager.setOnItemSelectedListener { position ->
            selectFlowerWordBean = list[position]
            when {
                position < 4 -> mLayoutManager.smoothScrollToPosition(4)
                position > list.size - 5 -> mLayoutManager.smoothScrollToPosition(list.size - 5)
                else -> setPlantInfo()
            }
        }
        flowersWordsAdapter = FlowerWord2Adapter(context!!, list)
        flowersWordsAdapter.setOnItemClickCallBack(object : ItemClickCallBack {
            // Ignores the clicked position and opens the currently selected entry instead.
            override fun onClick(view: View, position: Int) {
                jumpChart()
            }
        })
        view!!.findViewById<RecyclerView>(R.id.rcFlowersWords).apply {
            layoutManager = mLayoutManager
            adapter = flowersWordsAdapter
        }
    }

    private fun setPlantInfo() {
        // Padding blanks have a null id, so selecting one leaves the panel unchanged.
        if (!::selectFlowerWordBean.isInitialized || selectFlowerWordBean.id == null) {
            return
        }
        view!!.findViewById<TextView>(R.id.tvPlantName).text = selectFlowerWordBean.plant_name
        view!!.findViewById<TextView>(R.id.tvPlantWord).text = selectFlowerWordBean.talk
        // The image is loaded at a fixed 50×50 size into ivUserHead.
        ImageLoadHelper.init().with(context).loadToImage(
                GlobalValues.URL_GET_PATH + selectFlowerWordBean.plant_image_id + "&width=50&height=50",
                view!!.findViewById(R.id.ivUserHead)
        )
        view!!.findViewById<TextView>(R.id.tvUserName).text = selectFlowerWordBean.user_name
    }

    private val onClickListener = View.OnClickListener { v ->
        //获取不到bean或bean.id为空 直接跳出
        if (!::selectFlowerWordBean.isInitialized || selectFlowerWordBean.id == null) return@OnClickListener
        when (v.id) {
            R.id.llPlantInfo -> jumpChart()
            // Throws if the selected entry has no user_id.
            R.id.llUserInfo -> UserDetailAct.start(activity!!, selectFlowerWordBean.user_id!!)
        }
    }

    // Reads selectFlowerWordBean directly, so it must already have been assigned before this is
    // called.
    fun jumpChart() {
        val intent = Intent(context, PlantDetail2::class.java)
        intent.putExtra("plant_input_type", "3")
        intent.putExtra("plant_id", selectFlowerWordBean.id)
        intent.putExtra("user_id", selectFlowerWordBean.user_id)
        intent.putExtra("user_name", selectFlowerWordBean.user_name)
        intent.putExtra("plant_name", selectFlowerWordBean.plant_name)
        intent.putExtra("plant_icon", selectFlowerWordBean.plant_image_id)
        intent.putExtra("plant_has_sensor", "1")
        startActivity(intent)
    }
}
