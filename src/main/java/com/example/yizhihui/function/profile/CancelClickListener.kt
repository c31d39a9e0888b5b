/*
 * Empty button handler; the click only dismisses the dialog.
 */
package com.example.yizhihui.function.profile

import android.content.DialogInterface

internal object CancelClickListener : DialogInterface.OnClickListener
{
    override fun onClick(di: DialogInterface, i: Int) {
    }
}
