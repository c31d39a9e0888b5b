/*
 * Shows a short toast; a null context is silently skipped.
 */
package com.example.yizhihui.utils

import android.content.Context
import android.widget.Toast

//弹出提示信息
object ToastShow {
    fun showToastDlg(msg: String, context: Context?) {
        if (context == null) return
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
