/*
 * Shared dialog button listener with an empty click body; pressing the button runs no extra code.
 */
package com.example.yizhihui.function.main

import android.content.DialogInterface

internal object DashboardFragmentTipUserIsNeedToReloginDialogClosure2 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {}
}
