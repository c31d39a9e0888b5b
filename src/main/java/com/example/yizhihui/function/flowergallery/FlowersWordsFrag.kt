/*
 * Shows flower-word entries from the server in a self-scrolling horizontal grid with six rows, and
 * opens a plant detail screen when an entry is tapped. onCreateView finds the grid and calls
 * initView, which creates the list and adapter that the other methods share. The lazy-load hook
 * then calls getData, and its success callback passes the parsed beans to fillData, which refills
 * that same list. The carousel's start and stop calls follow the visibility hint and resume/pause.
 */
package com.example.yizhihui.function.flowergallery

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.example.yizhihui.R
import com.example.yizhihui.base.BaseLazyFragment
import com.example.yizhihui.bean.FlowerWordBean
import com.example.yizhihui.function.adapter.FlowersWordsAdapter
import com.example.yizhihui.function.plantinfo.PlantDetail2
import com.example.yizhihui.httpUtils.HttpRequest
import com.example.yizhihui.httpUtils.ResponseCallBack
import com.example.yizhihui.listener.ItemClickCallBack
import com.example.yizhihui.param.GetRandomFlowerTalkParam
import com.example.yizhihui.utils.TurnDataUtil
import com.example.yizhihui.view.CarouselRecyclerView

/**
 * 花语界面Frag
 */

class FlowersWordsFrag :BaseLazyFragment(){

    /**
     * This is nullable because setUserVisibleHint, onResume or onPause may run before onCreateView
     * assigns it, and then their safe calls do nothing.
     */
    private var rcFlowersWords:CarouselRecyclerView?=null

    /**
     * This is the list instance handed to the adapter in initView. fillData clears and refills it
     * rather than reassigning it. Reading it before initView runs throws.
     */
    private lateinit var list:ArrayList<FlowerWordBean>
    private lateinit var adapter: FlowersWordsAdapter

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if(isVisibleToUser){
            rcFlowersWords?.start()
        }else{
            rcFlowersWords?.stop()
        }
    }

    override fun onResume() {
        super.onResume()
        rcFlowersWords?.start()
    }

    override fun onPause() {
        super.onPause()
        rcFlowersWords?.stop()
    }

    /**
     * initView must follow findViewById, because it dereferences rcFlowersWords with !!.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view=inflater.inflate(R.layout.frag_flowers_words,container,false)
        rcFlowersWords=view.findViewById(R.id.rc_flowers_words)

        initView()
        return view
    }

    override fun onLazyLoad() {
        getData()
    }

    /**
     * 跳转
     */
    fun jumpChart(position:Int){
        // position comes from the adapter click, so it indexes list directly. An index outside the
        // current list, for example 5 when only 3 entries are loaded, throws.
        val data=list[position]
        val toDetailIntent= Intent(context, PlantDetail2::class.java)
        toDetailIntent.putExtra("plant_input_type","3")
        toDetailIntent.putExtra("plant_id",data.id)
        toDetailIntent.putExtra("user_id",data.user_id)
        toDetailIntent.putExtra("user_name",data.user_name)
        toDetailIntent.putExtra("plant_name",data.plant_name)
        toDetailIntent.putExtra("plant_icon",data.plant_image_id)
        toDetailIntent.putExtra("plant_has_sensor","1")
        startActivity(toDetailIntent)
    }

    /**
     * 获取数据
     */
    private fun getData(){
        // The cast throws if the fragment has no activity when the request starts.
        HttpRequest.httpGet(activity as Activity, GetRandomFlowerTalkParam(), object : ResponseCallBack {
            override fun onSuccess(response: String) {
                // A null parse result is skipped, so the previously shown entries stay in place.
                TurnDataUtil.turnToList(response, FlowerWordBean::class.java)?.let {
                    fillData(it)
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                // The fragment may have been detached by the time the callback runs, so no toast
                // is shown then.
                val act = activity ?: return
                Toast.makeText(act,errorMessage,Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * 填充数据
     */
    fun fillData(data:List<FlowerWordBean>){
        // Refills in place. An empty response leaves the grid with zero items once the adapter is
        // notified.
        list.clear()
        list.addAll(data)
        // The list is changed even when the activity is finishing or gone; only the refresh is
        // skipped.
        if(activity!=null && !activity!!.isFinishing){
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * 初始化界面
     */
    fun initView(){
        list=ArrayList()

        // With HORIZONTAL orientation the span count of 6 means six rows, which scroll sideways.
        rcFlowersWords!!.layoutManager= StaggeredGridLayoutManager(6,StaggeredGridLayoutManager.HORIZONTAL)
        // Requires an attached context; the !! throws otherwise.
        adapter= FlowersWordsAdapter(context!!,list)
        adapter.setOnclickCallBack(object :ItemClickCallBack{
            override fun onClick(view: View, position: Int) {
                jumpChart(position)
            }
        })
        rcFlowersWords!!.adapter=adapter
        // Starts the carousel right away, while the list is still empty before getData fills it.
        rcFlowersWords!!.start()
    }

}
