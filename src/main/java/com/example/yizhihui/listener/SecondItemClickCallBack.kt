/*
 * Callback for a click in nested lists, given the view plus a first and a second position.
 */
package com.example.yizhihui.listener

import android.view.View

interface SecondItemClickCallBack {
    fun  secondItemClickCallBack(view: View, firstPostion: Int, secondPosition: Int)
}
