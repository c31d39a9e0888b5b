/*
 * Stateless dialog click listener that does nothing when its button is pressed.
 */
package com.example.yizhihui.function.main

import android.content.DialogInterface

internal object DashboardFragmentTitleBarImagePostClosure2 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {}
}
