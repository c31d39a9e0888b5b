/*
 * A dialog click listener whose onClick does nothing with the dialog or the index.
 */
package com.example.yizhihui.function.main

import android.content.DialogInterface

object EmptyClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, which: Int) {

    }
}
