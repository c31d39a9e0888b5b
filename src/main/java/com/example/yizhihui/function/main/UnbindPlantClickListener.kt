/*
 * On click, tells a HomeFragment to unbind the plant at the stored row position, passing along the
 * dialog's data list.
 */
package com.example.yizhihui.function.main

import android.view.View

class UnbindPlantClickListener(private val listener: ListDialogClickListener)
    : View.OnClickListener {
    override fun onClick(view: View?) {
        HomeFragment().unbindAItemOfPlantList(listener.position,listener.dataList,)
    }

}
