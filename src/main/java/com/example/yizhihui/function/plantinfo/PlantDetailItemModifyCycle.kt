/*
 * Lets the user edit a plant's watering and fertilizing cycles, starting from values passed in the
 * launching intent. initData fills the two fields, the image and the title from those extras.
 * While the user types, each field's watcher warns when a whole number above 180 is entered,
 * without changing the text. Tapping a cycle label runs setWaterCycle or setFertilizerCycle, which
 * validate the field and post a URL-encoded form with the logged-in user's id and token to
 * GlobalValues.URL_PATH. A reply with retVal "1" shows a success toast and sends message 1 to
 * HomeFragment's handler; other replies go to the GlobalValues error handlers.
 */
package com.example.yizhihui.function.plantinfo

import android.os.Build
import android.os.Bundle
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.main.HomeFragment
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import java.net.URLEncoder

class PlantDetailItemModifyCycle : ToolBarActivity()
{
    /**
     * These are filled once by initData from intent extras, and a missing extra becomes an empty
     * string. An empty plantID is still sent as-is in both cycle requests.
     */
    private var plantID         : String = ""
    private var plantName       : String = ""
    private var plantIcon       : String = ""
    private var waterCycle      : String = ""
    private var fertilizerCycle : String = ""
    private val TAG = "ModifyCycle"
    private var hasReadyModifyCycle : Int = 0

    override
    fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_plant_detail_item_modify_cycle)
        super.onCreate(savedInstanceState)

        /*** 调整图片ImageView高度 ***/
        val winManager = windowManager
        val display = winManager.defaultDisplay
        val windowWidth = display.width
        val plantImage = findViewById(R.id.iv_plant_image) as ImageView
        val params = plantImage.layoutParams
        // The image width is the window width minus 40 pixels, and its height is three quarters of
        // that using integer division. For example, a 1080-pixel window gives 1040 by 780.
        val iv_width  = windowWidth - 40
        val iv_height = iv_width * 3 / 4
        params.height = iv_height

        /*** 将toobar放到最前 ***/
        val toolBar = findViewById(R.id.include) as View
        // bringToFront moves the included toolbar to the end of its parent's child list, so it is
        // drawn above its siblings and offered touches before them.
        toolBar.bringToFront()


        initViewAndEvent()
        initData()
    }

    private
    fun initViewAndEvent()
    {
        (findViewById(R.id.tv_water_cycle) as TextView).setOnClickListener(this)
        (findViewById(R.id.tv_fertilizer_cycle) as TextView).setOnClickListener(this)

        //开启硬件加速
        if (Build.VERSION.SDK_INT >= 28) {
            // Passing the same value as both flags and mask sets just that bit and leaves the
            // other window flags unchanged.
            getWindow().setFlags(0x01000000, 0x01000000)
        }

        val waterCycleValue = findViewById(R.id.et_water_cycle_value) as EditText
        waterCycleValue.addTextChangedListener(object : TextWatcher
        {
            override
            fun afterTextChanged(s: Editable)
            {
                if(s.toString().length == 0) {
                    return
                }
                // Empty text, or text that toIntOrNull cannot read (such as a number beyond Int
                // range), returns without a warning. "181" shows the toast and "180" does not. The
                // text is kept either way, so the binding check is repeated in setWaterCycle.
                val cValue = s.toString().toIntOrNull() ?: return
                if((cValue > 180)) {
                    val toast = Toast.makeText(this@PlantDetailItemModifyCycle, "请输入不大于180的值", Toast.LENGTH_SHORT)
                    toast.show()
                }

                Log.v(TAG, "current input water cycle value: $cValue")
            }

            override
            fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int)
            {

            }

            override
            fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int)
            {

            }
        })

        val fertilizerValue = findViewById(R.id.et_fertilizer_cycle_value) as EditText
        fertilizerValue.addTextChangedListener(object : TextWatcher
        {
            override
            fun afterTextChanged(s: Editable)
            {
                if(s.toString().length == 0) {
                    return
                }

                // Same rule as the water watcher: empty or non-integer text is ignored, and a
                // value above 180 only triggers a toast.
                val cValue = s.toString().toIntOrNull() ?: return
                if((cValue > 180)) {
                    val toast = Toast.makeText(this@PlantDetailItemModifyCycle, "请输入不大于180的值", Toast.LENGTH_SHORT)
                    toast.show()
                }

                Log.v(TAG, "current input fertilizer cycle value: $cValue")
            }

            override
            fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int)
            {

            }

            override
            fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int)
            {

            }
        })
    }

    private
    fun initData()
    {
        val bundle = intent
        // Each extra falls back to an empty string when it is absent.
        plantID  = bundle.getStringExtra("plant_id") ?: ""

        plantIcon = bundle.getStringExtra("plant_icon") ?: ""
        if(plantIcon.isNotEmpty()) {
            // The icon extra is a path appended to GlobalValues.URL_GET_PATH. Glide loads it
            // asynchronously into the same image view that onCreate resized.
            val imageURL = "${GlobalValues.URL_GET_PATH}$plantIcon"
            Glide.with(this).load(imageURL).into(findViewById(R.id.iv_plant_image) as ImageView)
        }

        plantName = bundle.getStringExtra("plant_name") ?: ""
        if(plantName.isNotEmpty()) {
            title = plantName
        }

        waterCycle = bundle.getStringExtra("water_cycle") ?: ""
        if(waterCycle != null) {
            var viewWaterCycle = findViewById(R.id.et_water_cycle_value) as EditText
            viewWaterCycle.setText(Editable.Factory.getInstance().newEditable(waterCycle))
        }

        fertilizerCycle = bundle.getStringExtra("fertilizer_cycle") ?: ""
        if(fertilizerCycle != null) {
            var viewFertilizerCycle = findViewById(R.id.et_fertilizer_cycle_value) as EditText
            viewFertilizerCycle.setText(Editable.Factory.getInstance().newEditable(fertilizerCycle))
        }
    }

    private
    fun setWaterCycle()
    {
        val waterCycleValueEditView = findViewById(R.id.et_water_cycle_value) as EditText
        val inputWaterCycleValue = waterCycleValueEditView.text.trim().toString()
        // Validation stops at the first failing rule, each with its own toast. The rules are, in
        // order: empty or exactly "0"; then GlobalValues.checkFirstCharIsZero returning true; then
        // checkInputValue returning -2. Any other result from checkInputValue passes. Because the
        // text is trimmed first, " 0 " is caught by the first rule.
        if ((inputWaterCycleValue.isEmpty()) || (inputWaterCycleValue == "0")) {
            val toast = Toast.makeText(this@PlantDetailItemModifyCycle, "周期值不能为空或0", Toast.LENGTH_SHORT)
            toast.show()
            return
        } else if (GlobalValues.checkFirstCharIsZero(inputWaterCycleValue)) {
            val toast = Toast.makeText(this@PlantDetailItemModifyCycle, "输入值第一位不为0", Toast.LENGTH_SHORT)
            toast.show()
            return
        } else if (GlobalValues.checkInputValue(inputWaterCycleValue) == -2) {
            val toast = Toast.makeText(this@PlantDetailItemModifyCycle, "请输入不大于180的值", Toast.LENGTH_SHORT)
            toast.show()
            return
        }

        try {
            val url = GlobalValues.URL_PATH
            // The fields are joined as a form-style body, with each variable value URL-encoded in
            // UTF-8. This stops an & or = inside the id, token or value from splitting a field.
            Fuel.post(url).body(
                "operationCode="       + "SetWaterCycle" +
                "&userId="             + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                "&userToken="          + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                "&plantId="            + URLEncoder.encode(plantID, "UTF-8") +
                "&waterCycleValue="    + URLEncoder.encode(inputWaterCycleValue, "UTF-8")
            ).response() {
                request, response, result ->
                    if(response.statusCode != 200) {
                        GlobalValues.showResponseMsg(response, this)
                        return@response
                    }


                    // A 200 reply must be JSON with a string retVal, and the body is parsed again
                    // to get errMsg on failure. Any code other than "1" is passed to
                    // GlobalValues.handleErrMsg along with errMsg, prefixed by a method name read
                    // from the call stack.
                    val retVal = Json(response.data.toString(Charsets.UTF_8)).obj().getString("retVal")
                    when(retVal) {
                        "1" -> {
                            setMsgToHomeFragment()
                        }

                        else -> {
                            val errMsg = Json(response.data.toString(Charsets.UTF_8)).obj().getString("errMsg")
                            GlobalValues.handleErrMsg(retVal, "${Thread.currentThread().stackTrace[2].methodName}:${errMsg}", this)
                        }
                    }
            }
        }catch (e: Exception) {
            e.message
        }

    }

    private
    fun setFertilizerCycle()
    {
        // Mirrors setWaterCycle with the same three checks and toasts. It sends operationCode
        // SetFertilizerCycle with fertilizerCycleValue instead.
        val fertilizerCycleValueEditView = findViewById(R.id.et_fertilizer_cycle_value) as EditText
        val inputFertilizerCycleValue = fertilizerCycleValueEditView.text.trim().toString()
        if ((inputFertilizerCycleValue.isEmpty()) || (inputFertilizerCycleValue == "0")) {
            val toast = Toast.makeText(this@PlantDetailItemModifyCycle, "周期值不能为空或0", Toast.LENGTH_SHORT)
            toast.show()
            return
        } else if (GlobalValues.checkFirstCharIsZero(inputFertilizerCycleValue)) {
            val toast = Toast.makeText(this@PlantDetailItemModifyCycle, "输入值第一位不为0", Toast.LENGTH_SHORT)
            toast.show()
            return
        } else if (GlobalValues.checkInputValue(inputFertilizerCycleValue) == -2) {
            val toast = Toast.makeText(this@PlantDetailItemModifyCycle, "请输入不大于180的值", Toast.LENGTH_SHORT)
            toast.show()
            return
        }

        try {
            val url = GlobalValues.URL_PATH
            Fuel.post(url).body(
                    "operationCode="       + "SetFertilizerCycle" +
                    "&userId="             + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                    "&userToken="          + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                    "&plantId="            + URLEncoder.encode(plantID, "UTF-8") +
                    "&fertilizerCycleValue="   + URLEncoder.encode(inputFertilizerCycleValue, "UTF-8")
            ).response() {
                request, response, result ->
                if(response.statusCode != 200) {
                    GlobalValues.showResponseMsg(response, this)
                    return@response
                }

                val retVal = Json(response.data.toString(Charsets.UTF_8)).obj().getString("retVal")
                when(retVal) {
                    "1" -> {
                        setMsgToHomeFragment()
                    }

                    else -> {
                        val errMsg = Json(response.data.toString(Charsets.UTF_8)).obj().getString("errMsg")
                        GlobalValues.handleErrMsg(retVal, "${Thread.currentThread().stackTrace[2].methodName}:${errMsg}", this)
                    }
                }
            }
        }catch (e: Exception) {
            e.message
        }

    }

    private
    fun setMsgToHomeFragment()
    {
        // The success toast shows before the message is sent. If HomeFragment.mHomeMsgHandler is
        // null, the safe call drops the message with what = 1 silently.
        val toast = Toast.makeText(this@PlantDetailItemModifyCycle, "设置成功", Toast.LENGTH_SHORT)
        toast.show()

        val msg = Message()
        msg.what = 1
        HomeFragment.mHomeMsgHandler?.sendMessage(msg)
    }

    override
    fun onClick(v: View)
    {
        // Cycle handling runs first, and super.onClick still receives every click afterwards,
        // including the ones handled here.
        when(v.id) {
            R.id.tv_water_cycle      -> setWaterCycle()
            R.id.tv_fertilizer_cycle -> setFertilizerCycle()
            else -> {}
        }

        super.onClick(v)
    }
}
