// Stands in for autopicture's SelectImgsAdapter (com.autopicture.adapter): shows the chosen pictures (paths or
// URLs) in a grid; an item that is no path or URL (no '/') is the add cell. Tapping it asks for a picture, the
// delete mark asks to delete one, a long press starts dragging it.
package com.autopicture.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.autopicture.holder.SelectImgHolder
import com.bumptech.glide.Glide

class SelectImgsAdapter(private val imgs: ArrayList<String>, private var callback: Callback) :
    RecyclerView.Adapter<SelectImgHolder>() {

    interface Callback {
        fun startDrag(holder: SelectImgHolder)
        fun addPicture()
        fun delPicture(url: String, position: Int)
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun getItemCount() = imgs.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SelectImgHolder(parent.context)

    override fun onBindViewHolder(holder: SelectImgHolder, position: Int) {
        val url = imgs[position]
        if (!url.contains('/')) {
            holder.image.setImageDrawable(null)
            holder.label.text = url
            holder.delete.visibility = View.GONE
            holder.itemView.setOnClickListener { callback.addPicture() }
            holder.itemView.setOnLongClickListener(null)
        } else {
            Glide.with(holder.itemView.context).load(url).into(holder.image)
            holder.label.text = ""
            holder.delete.visibility = View.VISIBLE
            holder.delete.setOnClickListener { callback.delPicture(url, holder.adapterPosition) }
            holder.itemView.setOnClickListener(null)
            holder.itemView.setOnLongClickListener {
                callback.startDrag(holder)
                true
            }
        }
    }
}
