package com.example.yizhihui.base

import android.support.v7.widget.RecyclerView
import android.view.View

//列表通用的ViewHolder，子View由适配器在ItemAction里查找
class BaseRcHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
