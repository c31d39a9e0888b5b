/*
 * Shows a plant's picture under a title, reading id, name and icon from the launching intent; a
 * missing extra becomes an empty string, so an empty name leaves the title unchanged and an empty
 * icon skips the image load.
 */
package com.example.yizhihui.function.plantinfo

import android.os.Bundle
import android.view.View
import com.bumptech.glide.Glide
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.utils.RoundImageView

class PlantGrowData : ToolBarActivity() {
    private var plantID = ""
    private var plantName = ""
    private var mPlantIcon = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_plant_grow_data)
        super.onCreate(savedInstanceState)
        initData()
    }

    private fun initData() {
        val windowManager = windowManager
        val display = windowManager.defaultDisplay
        val width = display.width
        val iv_plant_image = findViewById<RoundImageView>(R.id.iv_plant_image)
        // Integer math on the pixel width: a 720-pixel screen gives (720-40)*3/4 = 510 pixels
        // tall.
        iv_plant_image.layoutParams.height = (width - 40)*3/4
        plantID = intent.getStringExtra("plant_id") ?: ""
        plantName = intent.getStringExtra("plant_name") ?: ""
        if (plantName.isNotEmpty()) {
            this.title=  plantName
        }

        mPlantIcon = intent.getStringExtra("plant_icon") ?: ""
        if (mPlantIcon.isNotEmpty()) {
            var imageURL=GlobalValues.URL_GET_PATH+mPlantIcon + "&width=500&height=500"
            // Loads into the same RoundImageView sized above; context!! throws if the inherited
            // context is null.
            Glide.with(context!!).load(imageURL).into(findViewById<RoundImageView>(R.id.iv_plant_image))
        }

    }

    override fun onClick(v: View) {
       super.onClick(v)
    }
}
