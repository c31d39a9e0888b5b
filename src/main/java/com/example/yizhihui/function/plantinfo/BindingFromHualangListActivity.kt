/*
 * Lists the user's plants that are not yet bound and binds the chosen one to the sensor id passed
 * in the intent. onCreate wires the back button and a handler, then requests the plant list and
 * packs each plant into one delimited string in a shared list, which initView shows through the
 * nested adapter. Tapping a row's name or image opens a confirm dialog that calls
 * bindPlantAndSensor on this activity. On success that method removes the row, notifies the home
 * fragment, posts an update event and messages its own handler. The sensor id, list, RecyclerView
 * and handler live in the companion object, so every instance shares them.
 */
package com.example.yizhihui.function.plantinfo

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.autopicture.gui.CPDialog
import com.bumptech.glide.Glide
import com.example.yizhihui.R
import com.example.yizhihui.event.UpdateDeviceAndSensorEvent
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.main.DeleteActivityApplication
import com.example.yizhihui.function.main.HomeFragment
import com.example.yizhihui.utils.RoundImageView
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import java.net.URLEncoder
import org.json.JSONObject

/**
 * Description: 绑定花棒使用的需要列表
 */
class BindingFromHualangListActivity : ToolBarActivity() {
    private var mAdapter: KotlinRecycleAdapter? = null

    private val TAG = "notBindHualangList"

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_binding_from_hualang_list)
        super.onCreate(savedInstanceState)
        initViewAndEvent()
        initData()
        //将此Activity添加到栈
        DeleteActivityApplication.addActivity(this)
    }

    /**
     * 初始化事件
     */
    private fun initViewAndEvent() {
        //对ImageView添加点击事件
        (findViewById(R.id.iv_back) as ImageView).setOnClickListener(this)

        // The handler is stored in the companion so that bindPlantAndSensor can reach it; message
        // what 1 only logs and calls DeleteActivityApplication.clearActivity, the same registry
        // this activity joins in onCreate.
        Companion.mBindingFromHualangMsgHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    1 -> {
                        Log.i("HandleMSG", TAG + " update UI")
                        DeleteActivityApplication.clearActivity()
                    }
                }
            }
        }
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        //将要绑定到的花棒和传感器编号
        val sensorId = intent.getStringExtra("sensor_id")
        if (sensorId != null) {
            // Without a sensor_id extra, mSensorId keeps its companion value, which is "0" at
            // first or the id from an earlier instance.
            mSensorId = sensorId
        }
        // list is shared by every instance, so clearing it here keeps rows from an earlier visit
        // from showing up twice once the new response is appended.
        list?.clear()
        getNotBindList("0")
    }

    /**
     * 获取当前用户所有未绑定植物列表
     */
    private fun getNotBindList(lastId: String) {
        try {
            Fuel.post(GlobalValues.URL_PATH)
                    .body("operationCode=GetPlantList" + "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")
                            + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")
                            + "&type=3")
                    .response({ _, response, result ->
                        when {
                            // A non-200 status only shows a response message; the list and
                            // RecyclerView are left as they are.
                            response.statusCode != 200 -> GlobalValues.showResponseMsg(response, context!!)
                            else -> {
                                val js = Json(String(response.data)).obj()
                                when (js.getString("retVal")) {
                                    "1" -> {
                                        val jo = JSONObject(String(response.data))
                                        val array: JSONArray? = JSON.parseArray(jo.getString("resultMsg"))
                                        if (array != null && array.size > 0) {
                                            for (i in 0 until array.size) {
                                                val json = JSONObject(array[i].toString())
                                                val id = json.getString("id")
                                                val name = json.getString("name")
                                                val img = json.getString("bitmap")
                                                val showInfo = id + "\u0001" + GlobalValues.htmlToString(name) + "\u0001" + img
                                                list!!.add(showInfo)
                                            }
                                        }
                                        // initView runs on every retVal of "1", even when the
                                        // array is empty, so an empty result still attaches an
                                        // adapter showing zero rows.
                                        initView()
                                    }
                                    else -> {
                                        val js = Json(String(response.data)).obj()
                                        GlobalValues.handleErrMsg(
                                                js.getString("retVal"),
                                                Thread.currentThread().stackTrace[2].methodName + ":" + js.getString("errMsg"),
                                                context!!
                                        )
                                    }
                                }
                            }
                        }
                    })
        } catch (e: Exception){
            e.message
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.iv_back -> finish()
        }
    }

    /**
     * 绑定花棒传感器与植物信息
     */
    fun bindPlantAndSensor(plantId: String, position: Int) {
        // Called from the adapter's confirm dialog with the row's plant id and adapter position;
        // the gateway id comes from GlobalValues and the sensor id from mSensorId.
        try {
            Fuel.post(GlobalValues.URL_PATH).body("operationCode=SensorPlantBind"
                    + "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")
                    + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")
                    + "&gatewayId=" + URLEncoder.encode(GlobalValues.gwIdFromHardware, "UTF-8")
                    + "&sensorId=" + URLEncoder.encode(mSensorId, "UTF-8")
                    + "&plantId=" + URLEncoder.encode(plantId, "UTF-8")).response { _, response, _ ->
                when {
                    response.statusCode != 200 -> GlobalValues.showResponseMsg(response, this)
                    else -> {
                        val js = Json(String(response.data)).obj()
                        when (js.getString("retVal")) {
                            "1" -> {
                                //删除list中的内容
                                val removeListItem = list?.removeAt(position)

                                // Removing the row and then notifying the change over the rest of
                                // the list rebinds the later rows, so their click listeners
                                // capture their new positions; with 5 rows and position 1 removed,
                                // 4 remain and the range is 1 to 3.
                                mRecyclerView?.adapter?.notifyItemRemoved(position)
                                mRecyclerView?.adapter?.notifyItemRangeChanged(position, list!!.size - position)

                                // A fresh Message is built for each handler, since one Message
                                // object cannot be queued twice.
                                val message = Message()
                                message.what = 1
                                HomeFragment.mHomeMsgHandler?.sendMessage(message)
                                post(UpdateDeviceAndSensorEvent())

                                val message2 = Message()
                                message2.what = 1
                                // This message reaches the handler set in initViewAndEvent, so a
                                // successful bind ends in clearActivity.
                                Companion.mBindingFromHualangMsgHandler?.sendMessage(message2)
                            }
                            else -> GlobalValues.handleErrMsg(
                                    js.getString("retVal"), Thread.currentThread().stackTrace[2].methodName + ":" +
                                    js.getString("errMsg"), this
                            )
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * 初始化View
     */
    private fun initView() {
        // The RecyclerView is kept in the companion so that bindPlantAndSensor can notify its
        // adapter after a removal.
        mRecyclerView = findViewById(R.id.rv_not_bind_hualang_list) as RecyclerView

        //设置管理器
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL//设置为垂直布局，这也是默认的
        mRecyclerView?.layoutManager = manager

        //设置Adapter
        mAdapter = KotlinRecycleAdapter(this, list)
        mRecyclerView?.adapter = mAdapter

        //设置Item的点击事件
        mAdapter?.setOnKotlinItemClickListener(object : KotlinRecycleAdapter.IKotlinItemClickListener {
            // The listener does nothing, but it must be set: both row click handlers call it
            // through !! before opening the dialog.
            override fun onItemClickListener(position: Int) {
            }
        })
    }

    /**
     * The adapter keeps the same list reference as the companion, so removals made in
     * bindPlantAndSensor change getItemCount directly.
     */
    class KotlinRecycleAdapter(private val context: Context, list: ArrayList<String>?) : RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder>() {

        private var list: MutableList<String>? = list

        private var itemClickListener: IKotlinItemClickListener? = null

        /**
         * Scratch holder for the last split row; every bind and every click overwrites it.
         */
        private var s: MutableList<String> = ArrayList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_not_bind_list, parent, false)
            return MyHolder(itemView)
        }

        override fun getItemCount(): Int {
            return list!!.size
        }

        private fun gotoBind(plantId: String, position: Int) {
            // The dialog cannot be cancelled by touching outside it. The positive button is
            // labelled cancel and only closes it, while the negative button, labelled confirm,
            // starts the bind. The cast needs the adapter's context to be a
            // BindingFromHualangListActivity.
            val mBindDialog = CPDialog(context)
            mBindDialog.setMessage("确定将该植物与花棒绑定？")
            mBindDialog.setCancelable(false)
            mBindDialog.setPositiveButton("取消", null)
            mBindDialog.setNegativeButton("确认", View.OnClickListener {
                (context as BindingFromHualangListActivity).bindPlantAndSensor(plantId, position)
            }).show()
        }

        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            try {
                // split returns a List that is cast to MutableList; a row with fewer than three
                // fields fails at s[1] or s[2] and is caught and logged below.
                s = list!![position].split("\u0001") as MutableList<String>
                holder.plantName.text = s[1]
                // The image key is appended to URL_GET_PATH, followed by fixed width and height
                // parameters of 100.
                val imageUrl = "${GlobalValues.URL_GET_PATH}${s[2]}&width=100&height=100"
                Glide.with(context).load(imageUrl).into(holder.headImage)

                (holder.itemView.findViewById(R.id.tv_not_bind_plant_name) as TextView).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        itemClickListener!!.onItemClickListener(position)
                        // The row is split again at click time because s may by then hold
                        // whichever row was bound last.
                        s = list!![position].split("\u0001") as MutableList<String>
                        gotoBind(s[0], position)
                    }
                })

                (holder.itemView.findViewById(R.id.iv_not_bind) as RoundImageView).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        itemClickListener!!.onItemClickListener(position)
                        s = list!![position].split("\u0001") as MutableList<String>
                        gotoBind(s[0], position)
                    }
                })

            } catch (e: Exception) {
                Log.e("ErrMsg", e.message)
            }

        }

        fun setOnKotlinItemClickListener(itemClickListener: IKotlinItemClickListener) {
            this.itemClickListener = itemClickListener
        }

        //定义自己的item点击事件接口
        interface IKotlinItemClickListener {
            fun onItemClickListener(position: Int)
        }

        /**
         * Looks up the name and image views once per holder; the click listeners in
         * onBindViewHolder find the same two ids again on itemView.
         */
        class MyHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
            var plantName: TextView
            var headImage: ImageView

            init {
                plantName = itemView!!.findViewById(R.id.tv_not_bind_plant_name) as TextView
                headImage = itemView!!.findViewById(R.id.iv_not_bind) as ImageView
            }
        }
    }

    companion object {
        /**
         * Replaced in initData when the intent carries sensor_id; because it is in the companion,
         * the value outlives the instance that set it.
         */
        private var mSensorId = "0"
        /**
         * 未绑定列表所用Handler
         */
        var mBindingFromHualangMsgHandler: Handler? = null
        /**
         * 未绑定植物列表的RecyclerView
         */
        private var mRecyclerView: RecyclerView? = null
        /**
         * 未绑定花棒的植物列表
         */
        private var list: ArrayList<String>? = ArrayList()
    }

}
