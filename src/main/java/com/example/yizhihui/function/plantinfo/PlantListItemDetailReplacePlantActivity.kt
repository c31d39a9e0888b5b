/*
 * Lets the user pick a gallery image, re-encodes it as JPEG and sends it to RecognizeManager for
 * plant recognition. The top match then opens RecognizeFlowerResultActivity. The type and plant_id
 * extras from the starting intent are passed on unchanged, so the result screen knows whether it
 * adds or replaces. The JPEG bytes are also stored in the shared GlobalValues.gBytesImage before
 * the request. On success this screen closes. If reading the image or recognition fails, it stays
 * open and shows a toast dialog.
 */
package com.example.yizhihui.function.plantinfo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.main.GetPhotoFromAlbum
import com.example.yizhihui.utils.ToastShow
import com.tld.company.bean.HblFlowerInfo
import com.tld.company.http.InvocationError
import com.tld.company.upload.OnRecognizeListener
import com.tld.company.upload.RecognizeManager
import java.io.ByteArrayOutputStream

/**
 * 添加植物 (type 1) 或替换植物 (type 2, 带 plant_id): 从相册选一张植物照片识别，结果交给识别结果页
 */
class PlantListItemDetailReplacePlantActivity : ToolBarActivity() {
    private val REQUEST_ALBUM = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_plant_list_item_detail_replace_plant)
        super.onCreate(savedInstanceState)
        // Type 2 shows the replace title; any other value, including the default 1 used when the
        // extra is missing, shows the add title.
        setTitle(if (intent.getIntExtra("type", 1) == 2) "替换植物" else "添加植物")
        // Clicks go to this activity's onClick override below.
        findViewById<Button>(R.id.btnChoosePic).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.btnChoosePic) {
            // The picked image's content URI comes back to onActivityResult under REQUEST_ALBUM.
            startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores other request codes and a cancelled pick.
        if (requestCode != REQUEST_ALBUM || resultCode != Activity.RESULT_OK) return
        // The content URI is resolved to a file path before decoding; decodeFile returns null when
        // the file cannot be decoded, which the check below handles.
        val bitmap = BitmapFactory.decodeFile(GetPhotoFromAlbum.getRealPathFromUri(this, data?.data))
        if (bitmap == null) {
            ToastShow.showToastDlg("图片读取失败", this)
            return
        }
        val baos = ByteArrayOutputStream()
        // The image is re-encoded as JPEG at quality 80, whatever its source format.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos)
        GlobalValues.gBytesImage = baos.toByteArray()
        // The safe call skips execute when recognize2 returns null.
        RecognizeManager.recognize2(GlobalValues.gBytesImage, "", 1, object : OnRecognizeListener<List<HblFlowerInfo>> {
            override fun onSuccess(recognizeResults: List<HblFlowerInfo>) {
                val result = Intent(this@PlantListItemDetailReplacePlantActivity, RecognizeFlowerResultActivity::class.java)
                // plant_id becomes an empty string when it is absent, as in add mode.
                result.putExtra("plant_id", intent.getStringExtra("plant_id") ?: "")
                result.putExtra("type", intent.getIntExtra("type", 1))
                // Only the first result is forwarded. An empty list still opens the result screen,
                // but with no name, score or description extras.
                if (recognizeResults.isNotEmpty()) {
                    result.putExtra("plant_name", recognizeResults[0].name)
                    // The score is multiplied by 100 and truncated: 0.876 becomes 87.6, then 87,
                    // giving "87%".
                    result.putExtra("plant_score", "${(recognizeResults[0].score * 100).toInt()}%")
                    result.putExtra("plant_description", recognizeResults[0].description)
                }
                startActivity(result)
                // Hands the starting intent back with RESULT_OK to whichever screen opened this
                // one, then closes it.
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

            override fun onFail(error: InvocationError) {
                // On failure the screen stays open, so the user can pick another image.
                ToastShow.showToastDlg("植物识别失败", this@PlantListItemDetailReplacePlantActivity)
            }
        })?.execute()
    }
}
