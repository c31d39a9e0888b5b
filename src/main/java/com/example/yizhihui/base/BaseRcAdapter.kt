/*
 * RecyclerView adapter base that forwards item count and binding to subclass hooks and inflates
 * one layout for every row.
 */
package com.example.yizhihui.base

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

//列表适配器的父类：子类给出条目数、条目布局和绑定数据的动作
abstract class BaseRcAdapter() : RecyclerView.Adapter<BaseRcHolder>() {

    abstract fun ItemCount(): Int

    abstract fun getItemLayoutId(): Int

    abstract fun ItemAction(holder: BaseRcHolder?, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRcHolder {
        // viewType is ignored, so all rows share the layout from getItemLayoutId.
        return BaseRcHolder(LayoutInflater.from(parent.context).inflate(getItemLayoutId(), parent, false))
    }

    override fun onBindViewHolder(holder: BaseRcHolder, position: Int) {
        // The holder passed on is never null here, although the hook accepts null.
        ItemAction(holder, position)
    }

    override fun getItemCount(): Int {
        return ItemCount()
    }
}
