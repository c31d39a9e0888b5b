/*
 * Binds a list of point records into rows with an icon, name, time and point value. The base
 * adapter asks ItemCount for the size, getItemLayoutId for the row layout and ItemAction to fill
 * each row. The icon is chosen from the record's numeric type code through the constants in the
 * companion object.
 */
package com.example.yizhihui.function.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.example.yizhihui.R
import com.example.yizhihui.base.BaseRcAdapter
import com.example.yizhihui.base.BaseRcHolder
import com.example.yizhihui.bean.PointRecordBean
import com.example.yizhihui.utils.ImageLoadHelper

class IntegralDetailAdapter(
    val context: Context,
    val list: ArrayList<PointRecordBean.ListBean>
) : BaseRcAdapter() {

    override fun ItemCount(): Int {
        return list.size
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val itemView = holder!!.itemView
        val bean = list[position]
        val ivIcon = itemView.findViewById<ImageView>(R.id.ivIcon)
        val tvName = itemView.findViewById<TextView>(R.id.tvName)
        val tvTime = itemView.findViewById<TextView>(R.id.tvTime)
        val tvPoint = itemView.findViewById<TextView>(R.id.tvPoint)
        //积分获取渠道 1:每日签到，2:论坛发贴，3:种植笔记，4:种植心得分享，5:积分抽奖，6:积分兑换，7:邀请好友，8:游戏
        val type = Integer.parseInt(bean.type!!)
        // Any code outside 1 to 8, for example 9 or 0, falls back to the daily check-in icon.
        val id = when (type) {
            Daily_Check_In -> R.drawable.icon_me_dailysignin
            Post -> R.drawable.icon_me_post
            Plant_Note -> R.drawable.icon_me_plantnotes
            Share_Plant_Note -> R.drawable.icon_me_notesharing
            Point_Draw -> R.drawable.icon_me_pointslottery
            Redeem -> R.drawable.icon_me_pointsexchange
            InviteFriend -> R.drawable.icon_me_invitefriends
            Game -> R.drawable.icon_me_games
            else -> R.drawable.icon_me_dailysignin
        }
        ImageLoadHelper.init().with(context)
            .loadToImage(id, ivIcon)
        tvName.text = bean.name
        tvTime.text = bean.createtime
        // point is shown exactly as the server sent it, with no sign or formatting added.
        tvPoint.text = bean.point
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_integral_detail
    }

    companion object {
        /**
         * Values follow the channel codes listed in the comment above the parse, 1 through 8.
         */
        val Daily_Check_In: Int = 1
        val Post: Int = 2
        val Plant_Note: Int = 3
        val Share_Plant_Note: Int = 4
        val Point_Draw: Int = 5
        val Redeem: Int = 6
        val InviteFriend: Int = 7
        val Game: Int = 8
    }

}
