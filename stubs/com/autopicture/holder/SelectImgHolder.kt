// Stands in for autopicture's SelectImgHolder (com.autopicture.holder): one cell of the picture grid, a picture
// (or the add cell's label) with a delete mark.
package com.autopicture.holder

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.autopicture.util.SystemUtil

class SelectImgHolder(context: Context) : RecyclerView.ViewHolder(FrameLayout(context)) {
    val image = ImageView(context)
    val label = TextView(context)
    val delete = TextView(context)

    init {
        val cell = itemView as FrameLayout
        cell.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SystemUtil.dpToPx(context, 100f))
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        cell.addView(image, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        cell.addView(label, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        delete.text = "×"
        cell.addView(delete, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
    }
}
