/*
 * Row click handler for FlowerStickAdapter that passes the tapped item, found by position in
 * act.flowerSticksList, back to FlowerBoxDetailAct.
 */
package com.example.yizhihui.function.profile

import android.util.Log
import android.view.View

import com.example.yizhihui.R
import com.example.yizhihui.function.adapter.FlowerStickAdapter
import com.example.yizhihui.listener.ItemClickCallBack

class FlowerBoxDetailActInitRecyclerInlinedApplyLambda1 internal constructor(private val adapter: FlowerStickAdapter, private val act: FlowerBoxDetailAct) :
        ItemClickCallBack {
    override fun onClick(view: View, position: Int) {
    // The bind button goes to judgeButtonBehavior, the row goes to jump2PlantDetail with
    // gwInfoBean.share as text, and any other view id is ignored.
    when (view.id) {
        R.id.btnBindPlant -> act.judgeButtonBehavior(act.flowerSticksList[position])
        R.id.btnItem -> {
            Log.i("tagTest", "onClick: isShared =${adapter.isShared}, gwInfoBean.share = ${act.gwInfoBean.share},${act.flowerSticksList[position]}")
            act.jump2PlantDetail(act.flowerSticksList[position],act.gwInfoBean.share.toString())}
    }
    }
}
