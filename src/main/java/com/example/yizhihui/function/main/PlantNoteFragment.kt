package com.example.yizhihui.function.main

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.example.yizhihui.R
import com.example.yizhihui.extension.BaseFragment
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.plantinfo.GetPlantNameFromHualangActivity
import com.example.yizhihui.function.plantinfo.PlantGrowNoteActivity
import com.example.yizhihui.view.RoundImageView
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.google.gson.JsonParser
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader

import java.net.URLEncoder

import org.json.JSONObject

class PlantNoteFragment : BaseFragment() {
    private val TAG = PlantNoteFragment::class.java.simpleName
    internal val newAddPlantNote = "新增"
    internal var list: ArrayList<String>? = ArrayList()
    private var mAdapter: KotlinRecycleAdapter? = null
    /**
     * Set only by the pull-down listener and cleared when the refresh indicator is closed, so that
     * finishRefresh is called only for refreshes the user started.
     */
    private var mIsPullDownRefresh = false
    private var mRecyclerView: RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // initView runs here before any data has arrived, so the grid first gets an adapter over
        // the still-empty list and shows no cells.
        val view = inflater.inflate(R.layout.fragment_plant_note, container, false)
        mRecyclerView = view.findViewById(R.id.rv_notebook)
        initView()
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view exists by now, so view!! in initViewAndEvent and initDateAndGreetings can be
        // dereferenced.
        initViewAndEvent()
        initData()
    }

    private fun initViewAndEvent() {
        // Stored in the companion object so other screens can send a message with what == 1 to
        // reload this grid. Reading it before this assignment throws, because it is lateinit.
        mPlantNoteFragment = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == 1) {
                    initData()
                }
            }
        }
        // Load-more is turned off because the server returns the full notebook list in one
        // response.
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayoutNotebook).setEnableLoadMore(false)
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayoutNotebook).setRefreshHeader(ClassicsHeader(activity))
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayoutNotebook).setOnRefreshListener {
                    mIsPullDownRefresh = true
                    initData()
                }
    }

    /**
     * Refreshes the date and greeting right away; the grid is replaced only when the network reply
     * arrives.
     */
    private fun initData() {
        initDateAndGreetings()
        getPlantNoteBookList()
    }

    private fun getPlantNoteBookList() {
        try {
            // The try only wraps building and sending the request, for example the URL encoding.
            // The callback runs later, when the reply comes in.
            Fuel.post(GlobalValues.URL_PATH)
                    .body("operationCode=GetPlantDiaryNoteList" +
                            "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                            "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8"))
                    .response { _, response, _ ->
                        if (view == null || context == null) return@response
                        // On an HTTP failure, a pull-down refresh still has to be closed (marked
                        // as failed) so the spinner stops.
                        if (response.statusCode != 200) {
                            if (mIsPullDownRefresh) {
                                mIsPullDownRefresh = false
                                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayoutNotebook).finishRefresh(false)
                            }
                        }
                        if (response.statusCode != 200) {
                            GlobalValues.showResponseMsg(response, context!!)
                        } else {
                            // retVal "1" means success; any other value is passed with errMsg to
                            // the shared error handler.
                            val retVal = Json(String(response.data)).obj().getString("retVal")
                            when (retVal) {
                                "1" -> {
                                    // resultMsg holds a JSON array of notebooks as a string, which
                                    // parsePlantNoteList turns into list entries.
                                    val json = JSONObject(String(response.data)).optString("resultMsg")
                                    parsePlantNoteList(json)
                                    // Builds a new adapter over the refilled list and, for a
                                    // pull-down refresh, closes the indicator as successful.
                                    initView()
                                }
                                else -> {
                                    val errMsg = Json(String(response.data)).obj().getString("errMsg")
                                    GlobalValues.handleErrMsg(retVal, errMsg, context!!)
                                }
                            }
                        }
                    }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * bringToFront keeps the empty-list tip above the grid, which still holds the add cell.
     */
    private fun showTip() {
        val llNoteTip = view!!.findViewById<LinearLayout>(R.id.line_show_tip)
        llNoteTip.visibility = View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.line_show_tip).bringToFront()
    }

    private fun hideTip() {
        val llNoteTip = view!!.findViewById<LinearLayout>(R.id.line_show_tip)
        llNoteTip.visibility = View.GONE
    }

    /**
     * position must be the adapter position of a real notebook, not of the trailing add entry. The
     * long-click handler checks this before calling here.
     */
    internal fun deletePlantNoteBook(notebookId: String, position: Int) {
        try {
            Fuel.post(GlobalValues.URL_PATH)
                    .body("operationCode=DelPlantDiaryNote&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")
                            + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")
                            + "&id=" + URLEncoder.encode(notebookId, "UTF-8"))
                    .response { _, response, _ ->
                        if (response.statusCode != 200) {
                            GlobalValues.showResponseMsg(response, context!!)
                        } else {
                            val retVal = Json(String(response.data)).obj().getString("retVal")
                            when (retVal) {
                                "1" -> {
                                    JSONObject(String(response.data)).optString("resultMsg")
                                    // Removes the entry from the shared list and then notifies the
                                    // adapter. Rebinding the following items gives their click
                                    // listeners their new, shifted positions.
                                    list?.removeAt(position)
                                    mRecyclerView?.adapter?.notifyItemRemoved(position)
                                    mRecyclerView?.adapter?.notifyItemRangeChanged(position, list!!.size - position)
                                    // A size of 1 means only the add entry is left, so no
                                    // notebooks remain and the tip is shown.
                                    if (list?.size == 1) {
                                        Log.i(TAG, "deletePlantNoteBook: list.size = 0")
                                        showTip()
                                    }
                                }
                                else -> {
                                    var json = Json(String(response.data)).obj().getString("errMsg")
                                    GlobalValues.handleErrMsg(retVal, json, context!!)
                                }
                            }
                        }
                    }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun parsePlantNoteList(jsonArray: String) {
        var parse = JsonParser().parse(jsonArray)
        var asJsonArray = parse.asJsonArray
        list?.clear()
        if (asJsonArray.size() != 0) {
            hideTip()
            for (i in 0 until asJsonArray.size()) {
                val json = JSONObject(asJsonArray[i].toString())
                val s = json.optString("id") + "\u0001" + json.optString("image") + "\u0001" + json.optString("name")
                list?.add(s)
            }
        } else {
            showTip()
        }
        val s = "\u0001\u0001$newAddPlantNote"
        list?.add(s)
    }

    private fun initDateAndGreetings() {
        val strDateTime = GlobalValues.stringDataYMDW()
        Log.i(TAG, "initDateAndGreetings: cur date -> $strDateTime")
        val tvDate = view!!.findViewById<TextView>(R.id.tv_time)
        val tvGreetings = view!!.findViewById<TextView>(R.id.tv_content)
        tvDate.text = strDateTime
        tvGreetings.text = setGreetings()
    }

    /**
     * Hour ranges are inclusive and checked in order. Hours 23 and 0 to 4 fall through to the
     * late-night message. For example, hour 12 gives the noon greeting and hour 4 gives the "late,
     * rest early" text.
     */
    private fun setGreetings(): String {
        val curDate = GlobalValues.getCurHour().toInt()
        var strGreetings = ""
        if (5 <= curDate && curDate <= 7) {
            strGreetings = "早上好"
        } else if (8 <= curDate && curDate <= 10) {
            strGreetings = "上午好"
        } else if (11 <= curDate && curDate <= 12) {
            strGreetings = "中午好"
        } else if (13 <= curDate && curDate <= 17) {
            strGreetings = "下午好"
        } else if (18 <= curDate && curDate <= 22) {
            strGreetings = "晚上好"
        } else {
            strGreetings = "夜深了，早点休息"
        }
        return strGreetings
    }

    private fun initView() {
        if (mIsPullDownRefresh) {
            view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayoutNotebook).finishRefresh()
            mIsPullDownRefresh = false
        }
        // A new layout manager and adapter are created on each call, so every reload redraws the
        // whole grid rather than diffing it.
        val layoutManager = GridLayoutManager(requireContext(), 3)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        mRecyclerView?.layoutManager = layoutManager
        mRecyclerView?.itemAnimator = DefaultItemAnimator()
        Log.i(TAG, "initView: list = " + list)
        // 布局管理器和设配器
        mAdapter = KotlinRecycleAdapter(requireContext(), list)
        mRecyclerView?.adapter = mAdapter
        mAdapter?.setOnKotlinItemClickListener(object : KotlinRecycleAdapter.IKotlinItemClickListener {
            override fun onItemClickListener(position: Int) {
                // The entry is read from the current shared list at click time, using the position
                // the adapter captured when it bound the cell.
                val split = list!![position].split("\u0001")
                // The add cell opens the plant picker. A real notebook opens its grow-note screen,
                // which gets the id and name from the split entry.
                if (split[2] == newAddPlantNote) {
                    val intent = Intent(context, GetPlantNameFromHualangActivity::class.java)
                    startActivity(intent)
                } else {
                    val intent = Intent(context, PlantGrowNoteActivity::class.java)
                    intent.putExtra("plant_id", split[0])
                    intent.putExtra("plant_name", split[2])
                    startActivity(intent)
                }
            }
        })
        mAdapter?.setOnKotlinItemLongClickListener(object : KotlinRecycleAdapter.IKotlinItemLongClickListener {
            override fun onItemLongClickListener(holder: RecyclerView.ViewHolder, position: Int): Boolean {
                val split = list!![position].split("\u0001")
                // the trailing "new" entry has no notebook behind it
                if (split[2] != newAddPlantNote) {
                    deletePlantNoteBook(split[0], position)
                }
                // Returning true consumes the long press, so the click handler does not also fire.
                return true
            }
        })
    }

    /** RecyclerView Adapter */
    class KotlinRecycleAdapter(private val context: Context, private var list: ArrayList<String>?) : RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder>() {
        /**
         * Scratch buffer holding the split parts of whichever item was bound or clicked last. It
         * is overwritten on every bind.
         */
        private var s: MutableList<String> = ArrayList()
        private var itemClickListener: IKotlinItemClickListener? = null
        private var itemLongClickListener: IKotlinItemLongClickListener? = null

        class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * The layout's image view is also looked up as RoundImageView in onBindViewHolder, so
             * it must be that type there.
             */
            var image: ImageView = itemView.findViewById<View>(R.id.image) as ImageView
            var image2: ImageView = itemView.findViewById<View>(R.id.image2) as ImageView
            var text: TextView = itemView.findViewById<View>(R.id.text) as TextView
        }

        override fun onCreateViewHolder(parent: ViewGroup, i: Int): MyHolder {
            val inflater = LayoutInflater.from(context)
            val view = inflater.inflate(com.example.yizhihui.R.layout.item_plant_note_gridview, parent, false)
            return MyHolder(view)
        }

        override fun getItemCount(): Int {
            // The list passed in is the fragment's shared list, so the count follows deletions
            // made on it.
            return list!!.size
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            try {
                s = list!![position].split("\u0001").toMutableList()
                // 1、加载数据到UI上
                if (list!!.size == 1) {
                    holder.image.setImageResource(R.mipmap.btn_home_book)
                    holder.text.text = ""
                } else if (s[0] == "" && s[1] == "") {
                    holder.image.setImageResource(R.mipmap.btn_home_newnotebook)
                    holder.image.setPadding(10, 10, 10, 10)
                    holder.image2.visibility = View.GONE
                } else {
                    // An image value of "0" means there is no picture, and the default book icon
                    // is used. Any other value is appended to URL_GET_PATH and requested at
                    // 300×300.
                    if (s[1] != "0") {
                        Glide.with(context)
                                .load(GlobalValues.URL_GET_PATH + s[1] + "&width=300" + "&height=300")
                                .into(holder.image)
                    } else {
                        holder.image.setImageResource(R.mipmap.btn_home_book)
                    }
                    holder.text.text = s[2]
                    holder.image2.visibility = View.VISIBLE
                }

                // 2、处理每项点击事件
                holder.itemView.findViewById<RoundImageView>(R.id.image).setOnClickListener {
                    // Listeners use the position captured at bind time. They rely on
                    // notifyItemRangeChanged after a deletion to be rebound with the new
                    // positions.
                    itemClickListener!!.onItemClickListener(position)
                    s = list!![position].split("\u0001").toMutableList()
                }
                holder.itemView.findViewById<RoundImageView>(R.id.image).setOnLongClickListener {
                    // Both the image and the caption forward a long press to the same listener.
                    // Each assumes a listener has been set, or !! throws and the press is lost.
                    itemLongClickListener!!.onItemLongClickListener(holder, position)
                }
                holder.itemView.findViewById<TextView>(R.id.text).setOnLongClickListener {
                    itemLongClickListener!!.onItemLongClickListener(holder, position)
                }
            } catch (e: Exception) {
                // Any failure while binding, such as an entry with fewer than three parts, is
                // logged, and the cell is left as it was.
                Log.e("ErrMsg", e.message)
            }
        }

        interface IKotlinItemClickListener {
            fun onItemClickListener(position: Int): Unit
        }

        interface IKotlinItemLongClickListener {
            fun onItemLongClickListener(holder: RecyclerView.ViewHolder, position: Int): Boolean
        }

        fun setOnKotlinItemClickListener(itemClickListener: IKotlinItemClickListener) {
            this.itemClickListener = itemClickListener
        }

        fun setOnKotlinItemLongClickListener(itemLongClickListener: IKotlinItemLongClickListener) {
            this.itemLongClickListener = itemLongClickListener
        }

    }

    companion object {
        /**
         * The Handler is anonymous, so it holds a reference to this fragment. Keeping it in a
         * static field keeps the last created fragment reachable.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var mPlantNoteFragment: Handler
    }
}
