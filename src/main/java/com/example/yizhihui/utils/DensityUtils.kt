/*
 * Converts dp to whole pixels by adding 0.5 before truncating, so 3 dp at density 1.5 gives 5.
 */
package com.example.yizhihui.utils

import android.content.Context

//dp与px的换算
object DensityUtils {
    fun dpToPx(context: Context, dp: Int): Int {
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }
}
