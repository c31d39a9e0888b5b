package com.example.yizhihui.function.plantinfo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.autopicture.gui.CPDialog
import com.bumptech.glide.Glide
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.utils.RoundImageView
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import java.net.URLEncoder
import org.json.JSONObject

/**
 * Lists the plants as pickable rows and drives the network calls that create a diary note for the
 * chosen one.
 */
@Suppress("NAME_SHADOWING")
class GetPlantNameFromHualangActivity: ToolBarActivity() {

    private val TAG = "GetPlantName"
    /**
     * Name field of the first list row; the adapter compares each row's middle field to this value
     * to tell the create-plant row from real plants.
     */
    private val createPlant = "新增植物"
    private var mAdapter: KotlinRecycleAdapter? = null

    /**
     * State kept on the class rather than on an instance, so every instance of this screen and the
     * adapter share the same Handler and list.
     */
    companion object {
        /**
         * Assigned in initViewAndEvent; createNotebook reads it, and reading it before assignment
         * throws UninitializedPropertyAccessException.
         */
        lateinit var mGetPlantNameFromHualang: Handler
        private var mRecyclerView: RecyclerView? = null
        private var list: java.util.ArrayList<String>? = java.util.ArrayList<String>()
    }

    /**
     * The Handler and back button are set up before initData, so the list request starts only
     * after the Handler exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_get_plant_name_from_hualang)
        super.onCreate(savedInstanceState)
        initViewAndEvent()

        initData()
    }

    private fun initData() {
        // The list lives in the companion object and outlives earlier instances of this screen, so
        // without clearing it, rows would appear twice on a second visit.
        list?.clear()
        getNotBindList("0")
    }

    private fun initViewAndEvent() {

        // The no-argument Handler binds to the Looper of the thread running onCreate, the main
        // thread, so goToOtherActivity runs there.
        mGetPlantNameFromHualang = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)

                if (msg.what == 1) {

                    android.util.Log.v("HandleMSG", TAG + " update UI(what == 1)")

                    goToOtherActivity(msg)

                }

            }
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)

    }

    /**
     * Missing keys fall back to empty strings; the plant_id value arrives from createNotebook's
     * resultMsg, and finish removes this screen so Back does not return to it.
     */
    private fun goToOtherActivity(msg : Message) {
        val plantId = msg.data.getString("plant_id") ?: ""
        val plantName = msg.data.getString("plant_name") ?: ""

        val intent = Intent(this, PlantGrowNoteEditActivity ::class.java)
        intent.putExtra("note_type", 3)
        intent.putExtra("plant_id", plantId)
        intent.putExtra("plant_name", plantName)
        startActivity(intent)
        finish()
    }

    private fun getNotBindList(lastId: String) {

        try {
            // Sends a form-encoded body with the URL-encoded login id and token and type=1; the
            // reply is handled in the callback below.
            Fuel.post(GlobalValues.URL_PATH)
                    .body("operationCode=GetPlantList&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") + "&type=1")
                    .response { _, resp, _ ->
                        if (resp.statusCode != 200) {
                            // Any non-200 status is reported through GlobalValues and the list is
                            // left unbuilt.
                            GlobalValues.showResponseMsg(resp, context!!)
                        } else {
                            val errId = String(resp.data, Charsets.UTF_8)
                            val retVal = Json(errId).obj().getString("retVal")
                            // A retVal of "1" means success; any other value goes to
                            // GlobalValues.handleErrMsg together with the reply's errMsg.
                            when (retVal) {
                                "1" -> {
                                    list!!.add("\u0001" + createPlant + "\u0001")
                                    val array = String(resp.data, Charsets.UTF_8)
                                    val jsonObject = JSONObject(array)
                                    // resultMsg holds a JSON array as a string; each element is
                                    // turned back into text and read with org.json, whose
                                    // getString throws if id, name or bitmap is missing.
                                    val plants = JSON.parseArray(jsonObject.getString("resultMsg"))
                                    if (plants != null && plants.size > 0) {
                                        val len = plants.size
                                        for (i in 0 until len) {
                                            val p = plants.get(i)
                                            val plant = p.toString()
                                            val jobj = JSONObject(plant)
                                            val id = jobj.getString("id")
                                            val name = jobj.getString("name")
                                            // The name passes through GlobalValues.htmlToString
                                            // before it is stored, so the row shows the converted
                                            // text.
                                            val text = id + "\u0001" + GlobalValues.htmlToString(name) + "\u0001" + jobj.getString("bitmap")
                                            list!!.add(text)
                                        }
                                    }
                                    // The adapter is built only after the rows are added, so the
                                    // list is never shown half-filled by this request.
                                    initView()
                                }
                                else -> {
                                    val errMsg = String(resp.data, Charsets.UTF_8)
                                    val jsonObject = Json(errMsg).obj().getString("errMsg")
                                    GlobalValues.handleErrMsg(retVal, jsonObject, context!!)
                                }
                            }
                        }
                    }
        } catch (e: Exception) {
            e.message
        }

    }

    override fun onClick(v: View) {
        super.onClick(v)

        when(v.id) {
            R.id.iv_back -> finish()
        }
    }

    /**
     * Called from the adapter's confirm button; for the create-plant row plantId and imageId are
     * empty and the name comes from the dialog's text box.
     */
    fun createNotebook(plantId: String, imageId: String, name: String, bNewCreate: Boolean) {
        try {
            Fuel.post(GlobalValues.URL_PATH)
                    .body("operationCode=AddPlantDiaryNote&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") + "&plantId=" + URLEncoder.encode(plantId, "UTF-8") + "&image=" + URLEncoder.encode(imageId, "UTF-8") + "&name=" + URLEncoder.encode(name, "UTF-8"))
                    .response { _, response, _ ->
                        if (response.statusCode != 200) {
                            GlobalValues.showResponseMsg(response, context!!)
                        } else {
                            val errId = String(response.data, Charsets.UTF_8)
                            val retVal = Json(errId).obj().getString("retVal")
                            when (retVal) {
                                "1" -> {
                                    val json = String(response.data, Charsets.UTF_8)
                                    val dataStr = JSONObject(json)
                                    // The reply's resultMsg is passed on as plant_id; optString
                                    // returns an empty string when the key is absent.
                                    val noteId = dataStr.optString("resultMsg")
                                    Log.i(TAG, "getPlantNoteList resultMsg = $response")
                                    val msg = Message()
                                    msg.what = 1
                                    val mIntent = Intent()
                                    mIntent.putExtra("plant_id", noteId)
                                    mIntent.putExtra("plant_name", name)
                                    mIntent.putExtra("plant_is_new_create", bNewCreate)
                                    // The Intent only collects the three extras into a Bundle,
                                    // which goToOtherActivity reads back by the same keys.
                                    msg.data = mIntent.extras

                                    // Delivers what == 1 to the Handler, which then starts
                                    // PlantGrowNoteEditActivity.
                                    mGetPlantNameFromHualang.sendMessage(msg)
                                }
                                else -> {
                                    val errMsg = String(response.data, Charsets.UTF_8)
                                    val jsonObject = Json(errMsg).obj().getString("errMsg")
                                    GlobalValues.handleErrMsg(retVal, jsonObject, context!!)
                                }
                            }
                        }
                    }
        } catch (e: Exception) {
            e.message
        }

    }

    /**
     * Creates a new adapter over the shared list each time the list request succeeds.
     */
    private fun initView() {

        mRecyclerView = findViewById(R.id.rv_not_bind_hualang_list)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        mRecyclerView?.layoutManager = layoutManager

        mAdapter = KotlinRecycleAdapter(this, list)
        mRecyclerView?.adapter = mAdapter

        // The listener does nothing, but the adapter calls it with !! on every tap, so taps would
        // throw without it.
        mAdapter?.setOnKotlinItemClickListener(object : KotlinRecycleAdapter.IKotlinItemClickListener{
            override fun onItemClickListener(position: Int) {

            }

        })

    }

    /**
     * Reads rows straight from the list passed in, shows a name and image for each, and opens the
     * confirmation dialog on a tap.
     */
    class KotlinRecycleAdapter(mContext: Context, list: ArrayList<String>?) : RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder>() {

        private val context:Context = mContext
        /**
         * Holds the fields of the row bound most recently; gotoBind splits its own copy of the
         * row.
         */
        private var s = mutableListOf<String>()
        private val list :List<String>? = list

        private var itemClickListener : KotlinRecycleAdapter.IKotlinItemClickListener? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_not_bind_list, parent, false)

            return MyHolder(view)
        }

        override fun getItemCount(): Int {
            return list!!.size
        }

            /**
             * The create-plant row shows a dialog with a visible text box for the new name; other
             * rows confirm the chosen plant and send its name and bitmap id.
             */
            private fun gotoBind(position : Int) {
                val dd = list!![position].split("\u0001")
                val bCompareSame = (dd[1] == GetPlantNameFromHualangActivity().createPlant)
                val dialog = CPDialog(context)
                if (bCompareSame) {
                    dialog.setMessage("新增植物")
                    val edtCreatePlant = dialog.findViewById<EditText>(R.id.et_create_plant_name)
                    edtCreatePlant.visibility = View.VISIBLE
                } else {
                    dialog.setMessage("确定选择该植物")
                }
                dialog.setCancelable(false)
                dialog.setPositiveButton("取消", null)
                // The confirm action sits on the negative button, while the positive button has no
                // listener and only closes the dialog.
                dialog.setNegativeButton("确认") {
                    var plantName = ""
                    var imageId = ""
                    if (bCompareSame) {
                        val edtCreatePlant = dialog.findViewById<EditText>(R.id.et_create_plant_name)
                        plantName = edtCreatePlant.text.toString()
                    } else {
                        plantName = dd[1]
                        imageId = dd[2]
                    }
                    (context as GetPlantNameFromHualangActivity).createNotebook(dd[0], imageId, plantName, bCompareSame)
                }.show()
            }

        override fun onBindViewHolder(holder: MyHolder, position: Int) {

            try {
                // split returns a List, which is cast to MutableList to fit the field's type.
                s = list!![position].split("\u0001") as MutableList<String>
                holder.plantName.text = s[1]
                if (s[1] == GetPlantNameFromHualangActivity().createPlant) {
                    holder.headImage.setImageResource(R.mipmap.btn_home_create)
                } else {
                    val URL = GlobalValues.URL_GET_PATH + s[2] + "&width=100&height=100"
                    Glide.with(context).load(URL).into(holder.headImage)
                }

                // The name and the image both lead to the same dialog, and both report the
                // position to the listener first.
                holder.itemView.findViewById<TextView>(R.id.tv_not_bind_plant_name).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)

                    gotoBind(position)
                }

                holder.itemView.findViewById<RoundImageView>(R.id.iv_not_bind).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)

                    gotoBind(position)
                }
            } catch (e: Exception) {
                // Any error while binding, such as a row with fewer than three fields, is only
                // logged and leaves the row partly filled.
                Log.e("ErrMsg", e.message)
            }
        }

        /**
         * Looks up the name and image views once per inflated row so that binding does not search
         * for them again.
         */
        class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var plantName :TextView = itemView.findViewById(R.id.tv_not_bind_plant_name)
            var headImage:ImageView = itemView.findViewById(R.id.iv_not_bind)

        }

        fun setOnKotlinItemClickListener(itemClickListener: IKotlinItemClickListener) {
            this.itemClickListener = itemClickListener
        }

        /**
         * Callback for taps on a row, given the adapter position of the tapped row.
         */
        interface IKotlinItemClickListener {
            fun onItemClickListener(position:Int)
        }
    }
}
