/*
 * Binds gateway records (GwInfoBean) into flower-box rows showing a name, a status text with a
 * matching online or offline icon, and a share marker. The whole row, through the root layout,
 * reports taps to ItemClickCallBack with the position. Taps made before setOnItemClickCallBack is
 * called are ignored.
 */
package com.example.yizhihui.function.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.example.yizhihui.R
import com.example.yizhihui.base.BaseRcAdapter
import com.example.yizhihui.base.BaseRcHolder
import com.example.yizhihui.bean.GwInfoBean
import com.example.yizhihui.function.profile.MyDeviceAct
import com.example.yizhihui.listener.ItemClickCallBack

import org.jetbrains.anko.imageResource

class FlowerBoxAdapter(val list: MutableList<GwInfoBean>) : BaseRcAdapter() {

    override fun ItemCount(): Int = list.size

    override fun getItemLayoutId(): Int = R.layout.item_flower_box

    internal lateinit var itemClickCallBack: ItemClickCallBack
    fun setOnItemClickCallBack(itemClickCallBack: ItemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val bean: GwInfoBean = list[position]
        val context = holder!!.itemView.context
        val root=holder.itemView.findViewById<LinearLayout>(R.id.root)
        val flowerBoxNameTv = holder.itemView.findViewById<TextView>(R.id.flowerBoxNameTv)
        // An empty gwName falls back to gwHardwareId; a null gwName throws through the !!
        // assertion.
        flowerBoxNameTv.text = if (bean.gwName!!.isEmpty()) bean.gwHardwareId else bean.gwName
        val flowerBoxLineTv = holder.itemView.findViewById<TextView>(R.id.flowerBoxLineTv)
        flowerBoxLineTv.text = bean.gwStatus
        val flowerBoxLineIv = holder.itemView.findViewById<ImageView>(R.id.flowerBoxLineIv)
        // Only an exact match with MyDeviceAct.STATUS_ONLINE gives the green icon. Any other
        // status, null included, gets the red offline icon, while the raw status text is still
        // shown.
        if (bean.gwStatus == MyDeviceAct.STATUS_ONLINE) {
            flowerBoxLineIv.imageResource = R.drawable.icon_me_devicehuahe_online_green
        } else {
            flowerBoxLineIv.imageResource = R.drawable.icon_me_devicehuahe_offline_red
        }
        val flowerBoxShareLayout = holder.itemView.findViewById<LinearLayout>(R.id.flowerBoxShareLayout)
        // TextUtils.equals accepts null, so a missing share value counts as not "1" and hides the
        // layout with GONE, which also frees its space.
        if (TextUtils.equals(bean.share,"1")){
            flowerBoxShareLayout.visibility=View.VISIBLE
        }else{
            flowerBoxShareLayout.visibility=View.GONE
        }

        root.setOnClickListener { v ->
            if (::itemClickCallBack.isInitialized) {
                itemClickCallBack.onClick(v, position)
            }
        }

    }
}
