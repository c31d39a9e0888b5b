/*
 * Shows one plant's details and acts on them. The plant id and name come from the launching
 * intent. Taps on the buttons, the image and the name field all arrive at one onClick, which picks
 * a handler by view id. Deleting asks for confirmation, posts a form request to the server, and on
 * success returns RESULT_OK to the caller and closes. Replacing the plant and changing its image
 * start other screens for a result, and onActivityResult uses request codes 101 and 2 to update
 * the name field or the image.
 */
package com.example.yizhihui.function.plantinfo

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.Editable
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import com.blankj.utilcode.util.ToastUtils
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json

import java.net.URLEncoder

import org.jetbrains.anko.alert

class PlantListItemDetailActivity : ToolBarActivity() {

    /**
     * Stays empty when the intent has no "plant_id" extra, and in that case an empty id is sent by
     * both delete and replace.
     */
    private var mPlantID = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_plant_list_item_detail)
        super.onCreate(savedInstanceState)
        title = "植物详情"

        initViewAndEvent()

        val intent = intent
        val plantId = intent.getStringExtra("plant_id")
        if (plantId != null) {
            mPlantID = plantId
        }

        val plantName = intent.getStringExtra("plant_name")
        if (plantName != null) {
            var editText = findViewById<EditText>(R.id.edit_text_plant_name)
            editText.text = Editable.Factory.getInstance().newEditable(plantName)
        }
    }

    private fun initViewAndEvent() {
        // Each view uses this activity as its listener, so a view only reaches onClick's dispatch
        // if it is registered here.
        findViewById<Button>(R.id.btn_monitor_record).setOnClickListener(this)
        findViewById<Button>(R.id.btn_maintenance_plan).setOnClickListener(this)
        findViewById<Button>(R.id.btn_delete_plant).setOnClickListener(this)
        findViewById<Button>(R.id.btn_replace_plant).setOnClickListener(this)

        findViewById<ImageView>(R.id.img_plant_name).setOnClickListener(this)
        findViewById<EditText>(R.id.edit_text_plant_name).setOnClickListener(this)
    }

    //监护记录
    private fun monitorRecord() {
        startActivity(Intent(this, PlantListItemDetailMonitorRecordActivity::class.java))
    }

    //养护计划
    private fun maintenancePlan() {
    }

    //删除
    fun deletePlantOper() {
        try {

            // The body is form-encoded, and every value is URL-encoded as UTF-8 so that characters
            // such as & or = in the token or id cannot split the fields.
            Fuel.post(GlobalValues.URL_PATH)
                .body("operationCode=PlantListDelPlant&userId=${URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")}&userToken=${URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")}&id=${URLEncoder.encode(mPlantID, "UTF-8")}")
                .response { request, response, result ->
                    if (response.statusCode == 200) { //判断是否成功
                        // A 200 status alone does not mean success. The JSON field retVal decides,
                        // and only "1" counts as a completed deletion.
                        val json: Json = Json(String(response.data))
                        val retVal = json.obj().getString("retVal")
                        if (retVal == "1") { //成功
                            alert(title = "删除成功", message = ""){
                                // Returns RESULT_OK with the original intent, so the caller
                                // receives the same extras it sent, then closes this screen.
                                positiveButton("确定") { setResult(Activity.RESULT_OK, intent);finish() }
                            }.show()
                        } else {
                            val errMsg = json.obj().getString("errMsg")
                            // Any retVal other than "1" is handed on, together with the server's
                            // errMsg.
                            GlobalValues.handleErrMsg(retVal, errMsg, context!!)
                        }

                    } else {
                        GlobalValues.showResponseMsg(response, context!!)
                    }
                }

        } catch (e: Exception) {
            e.message

        }
    }

    private fun deletePlant() {
        // Confirms first, and only the positive button sends the delete request.
        alert(title = "您真的要删除吗？", message = "") {
            positiveButton("确定") { deletePlantOper() }
            negativeButton("取消") { }
        }.show()
    }

    private fun replacePlant() {
        val intent = Intent(this, PlantListItemDetailReplacePlantActivity::class.java)
        intent.putExtra("plant_id", mPlantID)
        // Request code 101 is matched in onActivityResult, where the returned "plant_name"
        // refreshes the name field.
        intent.putExtra("type", 2)
        startActivityForResult(intent, 101)
    }

    private fun modifyPlantImage() {
        val intent = Intent(this, ModifyPlantImageActivity::class.java)

        val imgPlant = findViewById<ImageView>(R.id.img_plant_name)
        // Requires the image view to hold a BitmapDrawable, otherwise this cast throws
        // ClassCastException.
        var bd: BitmapDrawable = imgPlant.drawable as BitmapDrawable
        val imgBitmap = bd.bitmap
        intent.putExtra("bitmap", imgBitmap)

        // Request code 2 is matched in onActivityResult, which shows the returned data URI.
        startActivityForResult(intent, 2)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            //刷新activity界面
            val plantName = data?.getStringExtra("plant_name")
            if (plantName != null) {
                val editText = findViewById<EditText>(R.id.edit_text_plant_name)
                editText.text = Editable.Factory.getInstance().newEditable(plantName)
            }
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK && data?.data != null) {
            findViewById<ImageView>(R.id.img_plant_name).setImageURI(data.data)
        }
    }

    private fun modifyPlantName() {
        alert(title = "您确定修改植物名称吗？", message = "") {
            positiveButton("确定") {
                val height = windowManager.defaultDisplay.height
                ToastUtils.showLong("show long msg.");
                // Centres the toast, offset by an eighth of the display height, for example 1920
                // px gives 240.
                ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, (height / 8))
            }
            negativeButton("取消") { ToastUtils.showShort("show short msg.") }
        }.show()
    }

    override fun onClick(v: View) {
        // The base class handles the click first, then the id decides which handler runs. Ids not
        // listed here do nothing.
        super.onClick(v)
        when (v.id) {
            R.id.btn_monitor_record -> monitorRecord()
            R.id.btn_maintenance_plan -> maintenancePlan()
            R.id.btn_delete_plant -> deletePlant()
            R.id.btn_replace_plant -> replacePlant()

            R.id.img_plant_name -> modifyPlantImage()
            R.id.edit_text_plant_name -> modifyPlantName()
        }
    }

}
