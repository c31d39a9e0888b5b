/*
 * Shows the Bitmap from the bitmap extra and opens the system image picker on tap. When a picture
 * is chosen, the screen finishes with the Uri the picker returned as its result data.
 */
package com.example.yizhihui.function.plantinfo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import com.example.yizhihui.R
import com.example.yizhihui.extension.ToolBarActivity

/**
 * 修改植物图片: 显示当前图片 (extra "bitmap")，点击图片从相册另选一张，选定后把图片地址带回
 */
class ModifyPlantImageActivity : ToolBarActivity() {
    /**
     * Request code matched in onActivityResult to the picker started from onClick.
     */
    private val REQUEST_ALBUM = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_modify_plant_image)
        super.onCreate(savedInstanceState)
        setTitle("修改植物图片")
        val image = findViewById<ImageView>(R.id.iv_plant_image)
        // A missing extra gives a null bitmap, so the view shows no image.
        image.setImageBitmap(intent.getParcelableExtra<Bitmap>("bitmap"))
        image.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.iv_plant_image) {
            startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or a result without a Uri leaves this screen open, so the user can pick
        // again.
        if (requestCode == REQUEST_ALBUM && resultCode == Activity.RESULT_OK && data?.data != null) {
            setResult(Activity.RESULT_OK, Intent().setData(data.data))
            finish()
        }
    }
}
