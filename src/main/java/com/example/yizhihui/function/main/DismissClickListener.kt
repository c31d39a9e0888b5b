/*
 * A dialog click listener that dismisses the dialog it was clicked in. A null dialog is ignored.
 */
package com.example.yizhihui.function.main

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(finishHandle: DialogInterface?, which: Int) {
        finishHandle?.dismiss()
    }

}
