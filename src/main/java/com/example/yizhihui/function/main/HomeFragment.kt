package com.example.yizhihui.function.main

import android.os.Handler
import android.support.v4.app.Fragment

/**
 * 旧版首页(花廊)标签; 植物相关界面通过 mHomeMsgHandler 通知它刷新植物列表
 * (what = 1: 刷新列表, what = 2: arg1 为植物id)
 */
class HomeFragment : Fragment() {

    companion object {
        var mHomeMsgHandler: Handler? = null
    }
}
