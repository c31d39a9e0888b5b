// Stands in for autopicture's SystemUtil (com.autopicture.util): dp to pixels.
package com.autopicture.util

import android.content.Context

object SystemUtil {
    fun dpToPx(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
