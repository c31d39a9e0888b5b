/*
 * On click, tells a HomeFragment to delete the plant, using the id and row position stored in the
 * given ListDialogClickListener.
 */
package com.example.yizhihui.function.main

import android.view.View

class DeletePlantClickListener(private val listener: ListDialogClickListener)
    : View.OnClickListener {
    override fun onClick(view: View?) {
        HomeFragment().delAItemOfPlantList(listener.plantId.toInt(), listener.position)
    }

}
