/*
 * Shows today's plant-care tasks for four categories (fertilizing, watering, shading and
 * temperature control), each split into unfinished and finished lists. After the lazy load,
 * getData fetches the daily maintenance JSON into data; setData then either shows an empty state
 * or has buildData sort each plant into eight per-category lists. The selected radio tab, kept in
 * the companion's chosenTab, decides which pair of lists is copied into finishedList and
 * unFinishList, the two lists the RecyclerView adapters hold. Tapping an unfinished item's status
 * icon confirms it on the server and moves it locally. Tapping a row looks up the plant and opens
 * its detail screen.
 */
package com.example.yizhihui.function.flowergallery

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import com.example.yizhihui.R
import com.example.yizhihui.base.BaseLazyFragment
import com.example.yizhihui.bean.PlantListBean
import com.example.yizhihui.bean.TodayConservationBean
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.adapter.ConservationAdapter
import com.example.yizhihui.function.dialog.ChooseConservationPop
import com.example.yizhihui.function.plantinfo.CreatePlantDataReportActivity
import com.example.yizhihui.function.plantinfo.PlantDetail2
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.listener.ItemClickCallBack
import com.example.yizhihui.param.ConfirmDailyMaintenanceParam
import com.example.yizhihui.param.GetDailyMaintenance
import com.example.yizhihui.param.GetPlantListParam
import com.example.yizhihui.utils.TurnDataUtil
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * Holds two layers of lists: eight per-category lists filled from the server response, and two
 * display lists that only ever hold a copy of one category pair.
 */
class TodayConservationFrag : BaseLazyFragment() {
    private lateinit var tvFinishedText: TextView
    private lateinit var btnTaskReport: LinearLayout
    private lateinit var rcFinished: RecyclerView
    private lateinit var rcUnfinished: RecyclerView
    private lateinit var tvTime: TextView
    private lateinit var tvGreet: TextView
    private lateinit var smartRefresh: SmartRefreshLayout
    private lateinit var viewStubEmpty: ViewStub
    private var viewEmpty: View? = null
    private lateinit var choseConservationPop: ChooseConservationPop
    /**
     * Assigned only in getData's success callback, so setData and buildData must run only after a
     * response has arrived.
     */
    private lateinit var data: TodayConservationBean
    /**
     * The adapters receive these two list objects when they are built and keep them, so the lists
     * are cleared and refilled in place and never reassigned after initValues.
     */
    private lateinit var finishedList: ArrayList<TodayConservationBean.PlantListBean>
    private lateinit var unFinishList: ArrayList<TodayConservationBean.PlantListBean>
    private lateinit var finishedAdapter: ConservationAdapter
    private lateinit var unFinishedAdapter: ConservationAdapter
    /**
     * A plant can appear in up to four of these lists, one per category whose flag equals
     * TRUE_CODE, and within a category in the finished list or the unfinished list but not both.
     */
    private lateinit var waterFinishedList: ArrayList<TodayConservationBean.PlantListBean>
    private lateinit var waterUnFinishList: ArrayList<TodayConservationBean.PlantListBean>
    private lateinit var fertilizerFinishedList: ArrayList<TodayConservationBean.PlantListBean>
    private lateinit var fertilizerUnFinishList: ArrayList<TodayConservationBean.PlantListBean>
    private lateinit var lightFinishedList: ArrayList<TodayConservationBean.PlantListBean>
    private lateinit var lightUnFinishList: ArrayList<TodayConservationBean.PlantListBean>
    private lateinit var temperFinishedList: ArrayList<TodayConservationBean.PlantListBean>
    private lateinit var temperUnFinishList: ArrayList<TodayConservationBean.PlantListBean>
    /**
     * Only builds and wires the views here; the network load waits for onLazyLoad.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView: View = inflater.inflate(R.layout.frag_today_conservation, container, false)
        initView(contentView, savedInstanceState)
        return contentView
    }

    override fun onLazyLoad() {
        initData()
    }

    /**
     * The order matters: initValues must create the lists before the two init...Rc calls pass them
     * to the adapters. Both adapters must exist before initRadioGroup, whose check() call can fire
     * the listener and reach setChosenData.
     */
    private fun initView(contentView: View?, savedInstanceState: Bundle?) {
        contentView?.let {
            tvTime = it.findViewById(R.id.tvTime)
            tvGreet = it.findViewById(R.id.tvGreet)
            tvFinishedText = it.findViewById(R.id.tvFinishedText)
            rcUnfinished = it.findViewById(R.id.rcUnfinished)
            rcFinished = it.findViewById(R.id.rcFinished)
            viewStubEmpty = it.findViewById(R.id.viewStubEmpty)
            smartRefresh = it.findViewById(R.id.smartRefresh)
            btnTaskReport = it.findViewById(R.id.btnTaskReport)
            setOnClickListener(onClickListener, btnTaskReport)
            setTitle()
            initValues()
            initUnfinishedRc()
            initFinishedRc()
            initRadioGroup(it)
            initSmartRefresh()
        }
    }

    private fun initData() {
        getData()
    }

    /**
     * Load-more is off because the whole day's data comes in one response; a pull refreshes the
     * greeting along with the data.
     */
    private fun initSmartRefresh() {
        smartRefresh.setEnableLoadMore(false)
        smartRefresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                setTitle()
                getData()
            }
        })
    }

    private fun initValues() {
        unFinishList = ArrayList()
        finishedList = ArrayList()
        waterFinishedList = ArrayList()
        waterUnFinishList = ArrayList()
        fertilizerFinishedList = ArrayList()
        fertilizerUnFinishList = ArrayList()
        lightFinishedList = ArrayList()
        lightUnFinishList = ArrayList()
        temperFinishedList = ArrayList()
        temperUnFinishList = ArrayList()
    }

    //获得日常养护数据
    private fun getData() {
        // A successful response stops the refresh spinner and replaces data wholesale, and setData
        // rebuilds every list from it.
        HttpRequest.httpGet(activity as Activity, GetDailyMaintenance(), object : ResponseCallBack {
            override fun onSuccess(response: String) {
                smartRefresh.finishRefresh()
                data = Gson().fromJson(response, TodayConservationBean::class.java)
                if (data != null) {
                    setData()
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                Log.e("jzyFail", errorMessage)
            }
        })
    }

    /**
     * Picks a greeting from the current hour by inclusive ranges. For example, hour 12 gives
     * good_noon and hour 18 gives good_evening. Hours 23 through 4 fall to the late-night text.
     */
    private fun setTitle() {
        //设置时间
        val hour: Int = Integer.parseInt(GlobalValues.getCurHour())
        var strGreet = ""
        if (hour >= 5 && hour <= 7) {
            strGreet = getString(R.string.good_early_morning)
        } else if (hour >= 8 && hour <= 10) {
            strGreet = getString(R.string.good_morning)
        } else if (hour >= 11 && hour <= 12) {
            strGreet = getString(R.string.good_noon)
        } else if (hour >= 13 && hour <= 17) {
            strGreet = getString(R.string.good_afternoon)
        } else if (hour >= 18 && hour <= 22) {
            strGreet = getString(R.string.good_evening)
        } else {
            strGreet = getString(R.string.its_late_at_night_rest_early)
        }
        tvTime!!.text = GlobalValues.stringDataYMDW()
        tvGreet!!.text = strGreet
    }

    /**
     * The category lists are cleared first so that repeated refreshes do not add the same plants
     * twice.
     */
    private fun setData() {
        clearDefaultData()

        //设备不存在时
        val res: Int = Integer.parseInt(data.plantNum!!)
        // A plant count of "0" gives empty type 1, the no-equipment message. A nonzero count with
        // an empty plantList gives type 2. Only a non-empty list hides the empty view and builds
        // the tabs.
        if (res == 0) {
            setEmptyData(1)
        } else {
            val list = data.plantList!!
            if (list.isNotEmpty()) {
                setEmptyData(0)
                buildData()
            } else {
                setEmptyData(2)
            }
        }
    }

    private fun clearDefaultData() {
        waterFinishedList.clear()
        waterUnFinishList.clear()
        fertilizerFinishedList.clear()
        fertilizerUnFinishList.clear()
        lightFinishedList.clear()
        lightUnFinishList.clear()
        temperFinishedList.clear()
        temperUnFinishList.clear()
    }

    //构造RadioGroup的数据
    private fun buildData() {
        val list = data.plantList!!
        for (item in list) {
            //get water data
            if (TextUtils.equals(TRUE_CODE, item!!.water)) {
                if (TextUtils.equals(TRUE_CODE, item.waterClear)) {
                    waterFinishedList.add(item)
                } else {
                    waterUnFinishList.add(item)
                }
            }

            //get fertilizer data
            if (TextUtils.equals(TRUE_CODE, item.fertilizer)) {
                if (TextUtils.equals(TRUE_CODE, item.fertilizerClear)) {
                    fertilizerFinishedList.add(item)
                } else {
                    fertilizerUnFinishList.add(item)
                }
            }

            //get light data
            if (TextUtils.equals(TRUE_CODE, item.light)) {
                if (TextUtils.equals(TRUE_CODE, item.lightClear)) {
                    lightFinishedList.add(item)
                } else {
                    lightUnFinishList.add(item)
                }
            }

            //get temperature data
            if (TextUtils.equals(TRUE_CODE, item.temper)) {
                if (TextUtils.equals(TRUE_CODE, item.temperClear)) {
                    temperFinishedList.add(item)
                } else {
                    temperUnFinishList.add(item)
                }
            }
        }

        // Pushes the freshly built pair for the current tab into the adapters.
        setChosenDataWithTab()
    }

    /**
     * type 0 shows the tab bar and hides the empty view. Types 1 and 2 hide the tab bar and the
     * finished-section label and differ only in the description text.
     */
    private fun setEmptyData(type: Int) {
        if (type != 0) {
            view!!.findViewById<RadioGroup>(R.id.rgStyle).visibility = View.GONE
            // A ViewStub can be inflated only once, so the inflated view is kept in viewEmpty and
            // reused on later calls.
            if (viewEmpty == null) {
                viewEmpty = viewStubEmpty.inflate()
            }
            viewEmpty!!.visibility = View.VISIBLE
            tvFinishedText.visibility = View.GONE

            val tvDescription = viewEmpty!!.findViewById<TextView>(R.id.tvEmptyDescription)
            if (type == 1) {
                tvDescription.text = getString(R.string.empty_conservation_cause_no_equipment)
            } else {
                tvDescription.text = getString(R.string.empty_conservation)
            }
        } else {
            view!!.findViewById<RadioGroup>(R.id.rgStyle).visibility = View.VISIBLE
            // Before the stub is ever inflated there is no empty view to hide, so the method
            // returns early.
            if (viewEmpty == null) {
                return
            }
            viewEmpty!!.visibility = View.GONE
            tvFinishedText.visibility = View.VISIBLE
        }
    }

    /**
     * Created when the fragment is constructed, so it already exists when initView registers it on
     * btnTaskReport.
     */
    val onClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            when (v!!.id) {
                R.id.btnTaskReport -> showChooseDayPop()
            }
        }

    }

    /**
     * The popup is built and given its callbacks once, then reused on every tap. The 7-day button
     * maps to day type "1" and the 30-day button to "2".
     */
    private fun showChooseDayPop() {
        if (!this::choseConservationPop.isInitialized) {
            choseConservationPop = ChooseConservationPop(requireContext())
            choseConservationPop.setOnCallBack(object : ChooseConservationPop.OnCallBack {
                override fun onItemClick(view: View) {
                    when (view.id) {
                        R.id.btn7Day -> {
                            watchMaintenanceReport("1")
                        }
                        R.id.btn30Day -> {
                            watchMaintenanceReport("2")
                        }
                    }
                }

            })
            choseConservationPop.setOnDismissListener(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {
                    // Turns the triangle back to -90 degrees when the popup closes, undoing the
                    // rotation to 0 applied when it opens.
                    spinImage(-90f)
                }

            })
        }
        choseConservationPop.showAsDropDown(btnTaskReport)
        spinImage(0f)
    }

    private fun spinImage(range: Float) {
        view!!.findViewById<ImageView>(R.id.ivTriangle).animate().rotation(range)
    }

    /**
     * Opens the report screen with a fixed come_from_type of "1" and the chosen day type.
     */
    private fun watchMaintenanceReport(type: String) {
        var intent = Intent(activity, CreatePlantDataReportActivity::class.java)
        intent.putExtra("come_from_type", "1")
        intent.putExtra("day_type", type)
        startActivity(intent)
    }

    /**
     * Each radio id maps to a tab constant stored in the companion. The tab's lists are then
     * pushed to the adapters, and fertilizing is selected at startup.
     */
    private fun initRadioGroup(contentView: View) {
        val rgStyle = contentView.findViewById<RadioGroup>(R.id.rgStyle)
        rgStyle.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    R.id.rbFertilize -> chosenTab = TAB_FERTILIZER
                    R.id.rbWatering -> chosenTab = TAB_WATER
                    R.id.rbShading -> chosenTab = TAB_SHADING
                    R.id.rbTemControl -> chosenTab = TAB_TEMPERATER
                }
                setChosenDataWithTab()
            }

        })

        rgStyle.check(R.id.rbFertilize)
    }

    /**
     * A chosenTab outside 1 to 4 matches no branch and leaves the displayed lists unchanged.
     */
    private fun setChosenDataWithTab() {
        if (chosenTab == TAB_FERTILIZER) {
            setChosenData(fertilizerFinishedList, fertilizerUnFinishList)
        } else if (chosenTab == TAB_WATER) {
            setChosenData(waterFinishedList, waterUnFinishList)
        } else if (chosenTab == TAB_SHADING) {
            setChosenData(lightFinishedList, lightUnFinishList)
        } else if (chosenTab == TAB_TEMPERATER) {
            setChosenData(temperFinishedList, temperUnFinishList)
        }
    }

    /**
     * Copies the chosen lists into the adapter-bound lists instead of handing over the originals,
     * so that moveItem's edits to the display lists do not directly change the category lists;
     * synchronizeList mirrors those edits instead.
     */
    private fun setChosenData(
        chosenFinish: ArrayList<TodayConservationBean.PlantListBean>,
        chosenUnFinish: ArrayList<TodayConservationBean.PlantListBean>
    ) {
        unFinishList.clear()
        finishedList.clear()

        unFinishList.addAll(chosenUnFinish)
        finishedList.addAll(chosenFinish)

        unFinishedAdapter.notifyDataSetChanged()
        finishedAdapter.notifyDataSetChanged()
    }

    /**
     * The adapter gets FALSE_CODE as its mode for unfinished items. A row tap opens plant details,
     * and a tap on ivStatus confirms the task.
     */
    private fun initUnfinishedRc() {
        rcUnfinished.isNestedScrollingEnabled = false
        rcUnfinished.layoutManager = LinearLayoutManager(context)
        unFinishedAdapter = ConservationAdapter(requireContext(), FALSE_CODE, unFinishList)
        rcUnfinished.adapter = unFinishedAdapter
        unFinishedAdapter.setChildClickListener(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                when (view.id) {
                    R.id.llItem -> {
                        plantDetail(unFinishList[position])
                    }

                    R.id.ivStatus -> {
                        finishItem(position)
                    }
                }
            }

        })
    }

    /**
     * The bean and the tab are captured when the request is sent. A blank id or a tab of 0 stops
     * the request before it is made.
     */
    private fun finishItem(position: Int) {
        if (!this::unFinishList.isInitialized || unFinishList.size == 0) {
            return
        }
        val bean = unFinishList[position]
        val confirmDaily = ConfirmDailyMaintenanceParam()
        confirmDaily.id = bean.id!!
        confirmDaily.tab = chosenTab
        if (TextUtils.isEmpty(confirmDaily.id) || confirmDaily.tab == 0) {
            return
        }
        HttpRequest.httpGet(activity as Activity, confirmDaily, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                // The list may have been refilled or the tab switched while the request was
                // pending, so the bean is looked up again. For example, if watering is confirmed
                // and the user moves to the fertilizer tab before the reply, the tabs differ and
                // the whole list is reloaded instead of moving an item.
                val index = unFinishList.indexOf(bean)
                if (confirmDaily.tab == chosenTab && index >= 0) {
                    moveItem(index)
                } else {
                    getData()
                }
            }

            // A failure changes no lists, so the item stays unfinished and can be tapped again.
            override fun onFail(code: Int, errorMessage: String) {
                val toast: Toast = Toast.makeText(requireActivity(), errorMessage, Toast.LENGTH_SHORT)
                toast.show()
            }

        })
    }

    /**
     * Moves the item from the displayed unfinished list to the end of the finished list and
     * mirrors the move in the category lists, so the item stays finished after a later tab switch.
     */
    private fun moveItem(position: Int) {
        val item = unFinishList[position]
        unFinishList.remove(item)
        finishedList.add(item)

        synchronizeList(item)

        unFinishedAdapter.notifyItemRemoved(position)
        // Rebinds the rows after the removed one, because click callbacks use adapter positions,
        // and every later row has shifted up by one.
        unFinishedAdapter.notifyItemRangeChanged(position, unFinishList.size)
        finishedAdapter.notifyItemInserted(finishedList.size - 1)
    }

    /**
     * Applies the same move to the category pair of the current tab, which is the tab the
     * confirmation was sent for, since onSuccess checked that it had not changed.
     */
    private fun synchronizeList(item: TodayConservationBean.PlantListBean) {
        if (chosenTab == TAB_FERTILIZER) {
            fertilizerUnFinishList.remove(item)
            fertilizerFinishedList.add(item)
        } else if (chosenTab == TAB_WATER) {
            waterUnFinishList.remove(item)
            waterFinishedList.add(item)
        } else if (chosenTab == TAB_SHADING) {
            lightUnFinishList.remove(item)
            lightFinishedList.add(item)
        } else if (chosenTab == TAB_TEMPERATER) {
            temperUnFinishList.remove(item)
            temperFinishedList.add(item)
        }
    }

    /**
     * The adapter gets TRUE_CODE as its mode for finished items. Only a row tap is handled here,
     * because finished items cannot be confirmed again.
     */
    private fun initFinishedRc() {
        rcFinished.isNestedScrollingEnabled = false
        rcFinished.layoutManager = LinearLayoutManager(context)
        finishedAdapter = ConservationAdapter(requireContext(), TRUE_CODE, finishedList)
        rcFinished.adapter = finishedAdapter
        finishedAdapter.setChildClickListener(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                if (view.id == R.id.llItem) {
                    plantDetail(finishedList[position])
                }
            }

        })
    }

    /**
     * A blank plantId shows a parameter error and makes no request. Otherwise the plant is fetched
     * with type "1", and only the first entry of a non-empty result is opened; an empty result is
     * ignored.
     */
    private fun plantDetail(item: TodayConservationBean.PlantListBean) {
        if (TextUtils.isEmpty(item.plantId)) {
            var str = getString(R.string.get_parameter_exception)
            var toast: Toast = Toast.makeText(requireActivity(), str, Toast.LENGTH_SHORT)
            toast.show()
            return
        }
        var param = GetPlantListParam()
        param.plantId = item.plantId!!
        param!!.type = "1"
        HttpRequest.httpGet(activity as Activity, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                var list = TurnDataUtil.turnToList(response, PlantListBean::class.java)
                if (list == null || list.size <= 0) {
                    return
                }
                jumpChart(list[0])
            }

            override fun onFail(code: Int, errorMessage: String) {
                var toast: Toast = Toast.makeText(requireActivity(), errorMessage, Toast.LENGTH_SHORT)
                toast.show()
            }

        })
    }

    /**
     * A showing popup is dismissed here so it does not stay on screen after the view it drops down
     * from has been destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (this::choseConservationPop.isInitialized) {
            if (choseConservationPop.isShowing) {
                choseConservationPop.dismiss()
            }
        }
    }

    /**
     * Passes the plant's fields as separate string-keyed extras, with plant_input_type "4". The t,
     * m and l keys carry the temperature, moisture and light thresholds, with one value per season
     * for moisture and light.
     */
    fun jumpChart(item: PlantListBean) {
        val intent = Intent(context, PlantDetail2::class.java)
        intent.putExtra("plant_input_type", "4")
        intent.putExtra("plant_id", item.id)
        intent.putExtra("plant_name", item.name)
        intent.putExtra("plant_icon", item.bitmap)
        intent.putExtra("plant_note", item.note)
        intent.putExtra("plant_t", item.temperature)
        intent.putExtra("plant_m", item.moisture)
        intent.putExtra("plant_l", item.light)
        intent.putExtra("plant_warning_t", item.bTemperWarning)
        intent.putExtra("plant_warning_m", item.bMoistureWarning)
        intent.putExtra("plant_warning_l", item.bLightWarning)
        intent.putExtra("plant_warning_w_s", item.bCycleWarning)
        intent.putExtra("plant_seven_day_plan", item.sevenDayPlan)
        intent.putExtra("plant_has_sensor", item.bPlantHasSensor)
        intent.putExtra("water_cycle", item.waterCycle)
        intent.putExtra("fertilizer_cycle", item.fertilizerCycle)
        intent.putExtra("alias", item.alias)
        intent.putExtra("t1", item.tLowValue)
        intent.putExtra("t2", item.tHighValue)
        intent.putExtra("m1", item.mSpringValue)
        intent.putExtra("m2", item.mSummerValue)
        intent.putExtra("m3", item.mAutumnValue)
        intent.putExtra("m4", item.mWinterValue)
        intent.putExtra("l1", item.lSpringValue)
        intent.putExtra("l2", item.lSummerValue)
        intent.putExtra("l3", item.lAutumnValue)
        intent.putExtra("l4", item.lWinterValue)
        startActivity(intent)
    }

    /**
     * TRUE_CODE and FALSE_CODE are compared against the server's string flags. The tab numbers 1
     * to 4 are also sent as the confirmation's tab, which is why 0 is treated as no tab.
     */
    companion object {
        val TRUE_CODE = "1"
        val FALSE_CODE = "2"
        val TAB_FERTILIZER = 1
        val TAB_WATER = 2
        val TAB_SHADING = 3
        val TAB_TEMPERATER = 4
        // Selected maintenance tab, shared across instances
        var chosenTab: Int = TAB_FERTILIZER
    }
}
