/*
 * A single shared dialog button listener that ignores the dialog and the pressed button and does
 * nothing.
 */
package com.example.yizhihui.function.huatan

import android.content.DialogInterface

internal object DashboardItemDetailActivityTipUserIsNeedToReloginDialogClosure2 : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {}
}
