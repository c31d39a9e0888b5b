/*
 * Shows flower sticks in a RecyclerView through the project's BaseRcAdapter, with an optional
 * header row at position 0 whose view comes from setHeader. getItemViewType sorts each position
 * into header, unbound or bound by the stick's sensorBinding value, onCreateViewHolder inflates
 * the matching layout, and ItemAction fills it: unbound rows get status, a bind prompt, battery
 * and a bind button, bound rows get sensor readings and a whole-row click. When a header is set,
 * every data row sits one position later than its list index, and click callbacks receive the list
 * index. hasHeader is read on every count and type lookup, so setHeader has to come before the
 * list is laid out.
 */
package com.example.yizhihui.function.adapter

import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.example.yizhihui.R
import com.example.yizhihui.base.BaseRcAdapter
import com.example.yizhihui.base.BaseRcHolder
import com.example.yizhihui.bean.FlowerStickBean
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.profile.MyDeviceAct
import com.example.yizhihui.listener.ItemClickCallBack
import com.example.yizhihui.utils.ImageLoadHelper

import org.jetbrains.anko.textColor

/**
 * isShared only affects unbound rows, where it hides the bind button; the list is only read, never
 * changed, by this adapter.
 */
class FlowerStickAdapter(val list: List<FlowerStickBean>, var isShared: Boolean = false) : BaseRcAdapter() {
    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder and
     * ItemAction; ITEM_HEAD is -1 so it cannot clash with 0 or 1.
     */
    private var ITEM_UNBIND = 0
    private val ITEM_BIND = 1
    private val STATUS_BIND = "已绑定"
    private val STATUS_UNBIND = "未绑定"
    private val ITEM_HEAD  = -1
    /**
     * Set by setHeader and never cleared here; while true, ItemCount adds one row and position 0
     * is the header.
     */
    private var hasHeader = false
    /**
     * Read only in onCreateViewHolder when hasHeader is true, and setHeader sets both together, so
     * it is assigned before any read.
     */
    private lateinit var headerView : View
    /**
     * Optional; both click handlers check isInitialized first, so clicks before
     * setOnItemClickCallBack do nothing.
     */
    internal lateinit var itemClickCallBack: ItemClickCallBack

    fun setOnItemClickCallBack(itemClickCallBack: ItemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack
    }

    /**
     * Only stores the view and the flag and calls no notify method, so rows already laid out are
     * not shifted by this call alone.
     */
    fun setHeader(view: View) {
        headerView = view
        hasHeader = true
    }
    override fun getItemLayoutId(): Int = R.layout.item_flower_stick_bind

    override fun ItemCount(): Int = if (hasHeader) list.size + 1 else list.size // 如果有头部,需要数目+1


    //数据绑定
    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val itemViewType = getItemViewType(position)

        // 如果是头部则直接跳出绑定
        if (itemViewType == ITEM_HEAD) return

        // 对于有头部的数据, 位置对应 position - 1, 其余情况下,位置对应position
        val dataPosition = if (hasHeader) position - 1 else position
        val item = list[dataPosition]

        val itemView = holder!!.itemView
        val context = itemView.context

        // sensorQ is a percentage string: "85" gives "85%" and the full icon, "45" the 40-59 icon,
        // while "15", values above 100 or negative ones take the empty icon. Both values are built
        // for every row before the type check, so sensorQ must parse as an integer even for
        // placeholder sticks whose battery is hidden, or toInt throws NumberFormatException.
        val power = item.sensorQ + "%"
        val value = item.sensorQ.toInt()
        val icon = when (value) {
            in 80..100 -> R.drawable.icon_battery_full_80_100
            in 60..79 -> R.drawable.icon_battery_working_60_79
            in 40..59 -> R.drawable.icon_battery_working_40_59
            in 20..39 -> R.drawable.icon_battery_working_20_39
            else -> R.drawable.icon_battery_empty_0_19
        }

        if (itemViewType == ITEM_UNBIND) {

            val ivFlowerStick = itemView.findViewById<ImageView>(R.id.ivFlowerStick)
            val tvFlowerStickName = itemView.findViewById<TextView>(R.id.tvFlowerStickName)
            val dot = itemView.findViewById<View>(R.id.viewFlowerBoxStatus)
            val tvFlowerBoxStatus = itemView.findViewById<TextView>(R.id.tvFlowerBoxStatus)
            val tvBindStatus = itemView.findViewById<TextView>(R.id.tvBindStatus)
            val tvPower = itemView.findViewById<TextView>(R.id.tvPower)
            val ivPower = itemView.findViewById<ImageView>(R.id.ivPower)
            val btnBindPlant = itemView.findViewById<TextView>(R.id.btnBindPlant)

            //如果是共享设备则隐藏绑定按钮
            btnBindPlant.visibility = if (isShared) View.GONE else View.VISIBLE

            // 加载图片, 如果id为空, 则显示默认图片
            val ivId = if (item.sensorImage.isEmpty()) R.drawable.icon_me_devicehuabang_nodevice
                    else "${GlobalValues.URL_GET_PATH}${item.sensorImage}&width=100&height=100"
            // ivId is a drawable resource id when there is no image and a URL string otherwise, so
            // loadToImage receives either kind.
            ImageLoadHelper.init().with(context).loadToImage(ivId, ivFlowerStick)
            // 图片透明度, id为空不透明,不为空,0.3
            if (item.sensorImage.isEmpty()) ivFlowerStick.alpha = 1F else ivFlowerStick.alpha = 0.3F

            //花棒名称显示
            tvFlowerStickName.text = if (TextUtils.isEmpty(item.sensorName)) context.getString(R.string.flower_stick) else item.sensorName
            // 花棒在线与离线样式设置
            tvFlowerBoxStatus.text = item.sensorStatus
            // Any status other than exactly MyDeviceAct.STATUS_ONLINE, including an empty one,
            // gets the red offline text and dot.
            if (item.sensorStatus == MyDeviceAct.STATUS_ONLINE) {
                tvFlowerBoxStatus.textColor = ContextCompat.getColor(context, R.color.green_70FE3B)
                dot.background = ContextCompat.getDrawable(context, R.drawable.shape_flower_box_online)
            } else {
                tvFlowerBoxStatus.textColor = ContextCompat.getColor(context, R.color.red_FE3B3B)
                dot.background = ContextCompat.getDrawable(context, R.drawable.shape_flower_box_offline)
            }
            //绑定状态,未绑定为绑定植物, 已绑定为重新绑定
            if (hasNoPlant(item)) {
                // Rows with no unbind time split on sensorID: an empty id is a placeholder
                // prompting to add a stick, otherwise the stick has not yet been bound to a plant.
                if (isFakeStick(item)) {
                    tvBindStatus.text = context.getString(R.string.you_have_not_added_flower_stick)
                    btnBindPlant.text = context.getString(R.string.add_flower_sticks)
                } else {
                    tvBindStatus.text = context.getString(R.string.this_is_a_new_flower_stick)
                    btnBindPlant.text = context.getString(R.string.bind_plant)
                }
            } else {
                // A non-empty sensorUnbindTime fills the unbind_time format, and the button offers
                // to rebind instead of bind.
                tvBindStatus.text = String.format(context.getString(R.string.unbind_time), item.sensorUnbindTime)
                btnBindPlant.text = context.getString(R.string.rebind)
            }


            //电量显示
            if (isFakeStick(item)) {
                // INVISIBLE rather than GONE keeps the layout spacing of the hidden battery and
                // status views.
                tvPower.visibility = View.INVISIBLE
                ivPower.visibility = View.INVISIBLE
                dot.visibility = View.INVISIBLE
                tvFlowerBoxStatus.visibility = View.INVISIBLE
            } else {
                // Visibility is set back explicitly because holders are reused; a view hidden for
                // a placeholder row would otherwise stay hidden when the holder later shows a real
                // stick.
                tvPower.visibility = View.VISIBLE
                ivPower.visibility = View.VISIBLE
                dot.visibility = View.VISIBLE
                tvFlowerBoxStatus.visibility = View.VISIBLE
                tvPower.text = power
                ivPower.setImageResource(icon)
            }

            // Reports dataPosition, the list index captured at this bind, not the adapter
            // position, so the callback can index list directly.
            btnBindPlant.setOnClickListener {
                if (this::itemClickCallBack.isInitialized) itemClickCallBack.onClick(it, dataPosition)
            }

        } else if (itemViewType == ITEM_BIND) {
            val btnFlowerBox = itemView.findViewById<LinearLayout>(R.id.btnItem)
            val ivFlowerStick = itemView.findViewById<ImageView>(R.id.ivFlowerStick)
            val tvFlowerStickName = itemView.findViewById<TextView>(R.id.tvFlowerStickName)
            val dot = itemView.findViewById<View>(R.id.viewFlowerBoxStatus)
            val tvFlowerBoxStatus = itemView.findViewById<TextView>(R.id.tvFlowerBoxStatus)
            val tvPower = itemView.findViewById<TextView>(R.id.tvPower)
            val ivPower = itemView.findViewById<ImageView>(R.id.ivPower)
            val tvHumidity = itemView.findViewById<TextView>(R.id.tvHumidity)
            val tvIllumination = itemView.findViewById<TextView>(R.id.tvIllumination)
            val tvTemperature = itemView.findViewById<TextView>(R.id.tvTemperature)
            val tvFertility = itemView.findViewById<TextView>(R.id.tvFertility)

            // Bound rows always load from the server URL with no drawable fallback, and the name
            // is shown as given, without the default used for unbound rows.
            val ivId = "${GlobalValues.URL_GET_PATH}${item.sensorImage}&width=100&height=100"
            ImageLoadHelper.init().with(context).loadToImage(ivId, ivFlowerStick)
            tvFlowerStickName.text = item.sensorName
            // 花棒在线与离线样式设置
            tvFlowerBoxStatus.text = item.sensorStatus
            if (item.sensorStatus == MyDeviceAct.STATUS_ONLINE) {
                tvFlowerBoxStatus.textColor = ContextCompat.getColor(context, R.color.green_70FE3B)
                dot.background = ContextCompat.getDrawable(context, R.drawable.shape_flower_box_online)
            } else {
                tvFlowerBoxStatus.textColor = ContextCompat.getColor(context, R.color.red_FE3B3B)
                dot.background = ContextCompat.getDrawable(context, R.drawable.shape_flower_box_offline)
            }
            //电量显示
            tvPower.text = power
            ivPower.setImageResource(icon)

            //空气湿度显示
            tvHumidity.text = String.format(context.getString(R.string.humidity), item.sensorM)
            //光照强度显示
            tvIllumination.text = String.format(context.getString(R.string.illumination), item.sensorL)
            //温度显示
            tvTemperature.text = String.format(context.getString(R.string.temperature), item.sensorT)
            //肥力显示
            tvFertility.text = if (item.sensorF.toInt() != -1) String.format(context.getString(R.string.fertility), item.sensorF) else context.getString(R.string.empty_fertility)

            // The whole btnItem container reports the click with the list index, matching what the
            // unbound row's bind button passes.
            btnFlowerBox.setOnClickListener {
                if (this::itemClickCallBack.isInitialized) itemClickCallBack.onClick(it, dataPosition)
            }

        }
    }

    /**
     * Position 0 is the header only when hasHeader; other positions check list[position - 1] with
     * a header or list[position] without, so with a header position 3 is typed by list[2]. The
     * infix and evaluates both sides, which is harmless since each is a plain comparison.
     */
    override fun getItemViewType(position: Int): Int =
            if (hasHeader and (position == 0)) ITEM_HEAD
            else when (isUnbind(list[if (hasHeader) position - 1 else position])) {
                true -> ITEM_UNBIND
                false -> ITEM_BIND
            }

    /**
     * The bound layout is inflated on every call and used for bound rows; unbound rows get
     * item_flower_stick_unbind, and header rows wrap the single headerView, with the bound layout
     * as fallback if ITEM_HEAD arrives while hasHeader is false.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRcHolder {
        val view = LayoutInflater.from(parent.context).inflate(getItemLayoutId(), parent, false)
        return when (viewType) {
            //头部
            ITEM_HEAD -> if (hasHeader) BaseRcHolder(headerView) else BaseRcHolder(view)
            //未绑定
            ITEM_UNBIND -> {
                val unBindView = LayoutInflater.from(parent.context).inflate(R.layout.item_flower_stick_unbind, parent, false)
                BaseRcHolder(unBindView)
            }
            //正常分类显示
            else -> BaseRcHolder(view)
        }
    }

    /**
     * TextUtils.equals accepts null, so a null, empty or any value other than STATUS_BIND counts
     * as unbound.
     */
    fun isUnbind(item: FlowerStickBean): Boolean = !TextUtils.equals(item.sensorBinding, STATUS_BIND)

    //判断未绑定的是否是新定义的, 如果是则按照新定义的显示,不是显示普通未绑定
    fun hasNoPlant(item: FlowerStickBean): Boolean = item.sensorUnbindTime.isEmpty()
    /**
     * An empty or null sensorID marks a placeholder row: battery and status are hidden, and with
     * no unbind time it shows the add-stick prompt.
     */
    fun isFakeStick(item: FlowerStickBean): Boolean = TextUtils.isEmpty(item.sensorID)


}
