/*
 * Callback for a click on a list item, given the view and its position.
 */
package com.example.yizhihui.listener

import android.view.View

interface ItemClickCallBack{
    fun onClick(view: View, position: Int)
}
