/*
 * Callback for a long press on a child item, given its position and view.
 */
package com.example.yizhihui.listener

import android.view.View

interface OnChildLongClickListener {
    fun onItemLongClick(position: Int, view: View)
}
