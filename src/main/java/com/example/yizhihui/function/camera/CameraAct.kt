/*
 * Takes one photo with the system camera into a new file in the app's pictures folder. It then
 * either adds the file's path to the caller's bundle and opens IdentifyFlowerAct, or returns the
 * file as the activity result. The target file is kept in the saved state, so onActivityResult can
 * still find it after the activity is recreated while the camera is open. A failed or empty
 * capture deletes the file and reports RESULT_CANCELED. The activity finishes on every path once
 * the camera returns.
 */
package com.example.yizhihui.function.camera

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.support.v7.app.AppCompatActivity
import android.widget.Toast
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.identify.IdentifyFlowerAct
import java.io.File

/**
 * 拍照: 调用系统相机把照片存入文件(经 FileProvider 授权), 然后
 * - 由 start() 带参数(sensor_id、camera_type)打开时, 把照片路径(photo_path)一并交给识花界面;
 * - 由 startActivityForResult 打开时, 把照片文件作为结果("result")返回.
 */
class CameraAct : AppCompatActivity() {

    private val REQUEST_TAKE_PHOTO = 1
    private var photoFile: File? = null
    private var bundle: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle = intent.getBundleExtra(GlobalValues.BUNDLE_KEY)
        photoFile = savedInstanceState?.getSerializable(KEY_PHOTO_FILE) as File?
        if (savedInstanceState == null) {
            // Only a fresh start opens the camera, because a recreated activity is already waiting
            // for the earlier capture's result.
            takePhoto()
        }
    }

    private fun takePhoto() {
        // Falls back to internal storage when getExternalFilesDir returns null; mkdirs creates the
        // folder if it is missing.
        val dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: File(filesDir, "Pictures")
        dir.mkdirs()
        val file = File(dir, "IMG_${System.currentTimeMillis()}.jpg")
        photoFile = file
        // The camera app writes through this FileProvider content URI, and the flags below give it
        // read and write access.
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // If no app handles the capture intent, the activity closes without setting a result, so
        // the caller sees the default RESULT_CANCELED.
        if (intent.resolveActivity(packageManager) == null) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        startActivityForResult(intent, REQUEST_TAKE_PHOTO)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(KEY_PHOTO_FILE, photoFile)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_TAKE_PHOTO) {
            return
        }
        val file = photoFile
        // A zero-length file also counts as failure, for example when the camera returns RESULT_OK
        // without writing the photo.
        if (resultCode == RESULT_OK && file != null && file.length() > 0) {
            val b = bundle
            // A bundle means start() opened the activity. The path goes into that same bundle, so
            // IdentifyFlowerAct receives it together with the caller's extras.
            if (b != null) {
                b.putString(GlobalValues.PHOTO_PATH, file.absolutePath)
                IdentifyFlowerAct.start(this, b)
            } else {
                // Without a bundle, the File itself is returned under "result"; File is
                // Serializable, so it fits in the extra.
                setResult(RESULT_OK, Intent().putExtra("result", file))
            }
        } else {
            file?.delete()
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    companion object {
        private const val KEY_PHOTO_FILE = "photo_file"

        /**
         * The bundle's presence is what later makes onActivityResult forward to the identify
         * screen instead of returning a result.
         */
        fun start(context: Context, bundle: Bundle) {
            val intent = Intent(context, CameraAct::class.java)
            intent.putExtra(GlobalValues.BUNDLE_KEY, bundle)
            context.startActivity(intent)
        }
    }
}
