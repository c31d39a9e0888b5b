/*
 * Shows a list of address entries as rows with name, phone and full address, and passes row
 * clicks, long presses and edit-button taps to listeners set after construction. Both listeners
 * are optional: each handler checks `isInitialized` first, so a tap with no listener set does
 * nothing instead of throwing. The row and the edit button report through the same click callback
 * with the same position, so the receiver tells them apart by the view it gets.
 */
package com.example.yizhihui.function.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.example.yizhihui.R
import com.example.yizhihui.base.BaseRcAdapter
import com.example.yizhihui.base.BaseRcHolder
import com.example.yizhihui.bean.AddressBean
import com.example.yizhihui.listener.ItemClickCallBack
import com.example.yizhihui.listener.OnChildLongClickListener

import java.util.ArrayList

/**
 * 用户地址列表适配器
 */
class AddressAdapter : BaseRcAdapter {

    private lateinit var childClickListener: ItemClickCallBack
    private lateinit var childLongClickListener: OnChildLongClickListener

    val context: Context
    val list: ArrayList<AddressBean>

    /**
     * The list is kept by reference, so the rows reflect whatever the caller's list holds when
     * they are bound.
     */
    constructor(context: Context, list: ArrayList<AddressBean>) : super() {
        this.context = context
        this.list = list
    }

    fun setOnChildClickListener(childClickListener: ItemClickCallBack){
        this.childClickListener = childClickListener
    }

    fun setOnChildLongClickListener(childLongClickListener: OnChildLongClickListener){
        this.childLongClickListener = childLongClickListener
    }

    override fun ItemCount(): Int {
        return list.size
    }

    /**
     * The holder must not be null, because `!!` throws otherwise.
     */
    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val root = holder!!.itemView
        val bean = list[position]

        val llAddress = root.findViewById<LinearLayout>(R.id.llAddress)
        val name = root.findViewById<TextView>(R.id.tvName)
        val telnum = root.findViewById<TextView>(R.id.tvTelnum)
        val address = root.findViewById<TextView>(R.id.tvAddress)
        val btnEdit = root.findViewById<ImageView>(R.id.btnedit)

        name.setText(bean.name)
        telnum.setText(bean.phone)
        // The address parts are joined with no separator, e.g. province "A", city "B", district
        // "C", address "D" give "ABCD".
        val sb = StringBuilder()
        sb.append(bean.province)
                .append(bean.city)
                .append(bean.district)
                .append(bean.address)
        address.setText(sb)

        // Returning true consumes the long press, so the click listener on the same layout does
        // not also fire after it.
        llAddress.setOnLongClickListener {
            if(::childLongClickListener.isInitialized)
                childLongClickListener.onItemLongClick(position, it!!)
            true
        }

        llAddress.setOnClickListener {
            if(::childClickListener.isInitialized)
                childClickListener.onClick(it!!, position)
        }

        // The edit button reuses the row's click callback and sends the same position; only the
        // view passed in differs.
        btnEdit.setOnClickListener {
            if(::childClickListener.isInitialized)
                childClickListener.onClick(it!!, position)
        }
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_address
    }

}
