/*
 * Shows a photo whose path arrives in a bundle and, when the user confirms, sends it for plant
 * recognition while a bottom wait dialog is open. handlePhoto decodes the file, turns it upright
 * when EXIF says 90 degrees, stores it as JPEG bytes in GlobalValues.gBytesImage and runs a
 * Recognize2AsyncTask. On success the top result goes to RecognizeFlowerResultActivity with the
 * sensor id and camera type from the intent. On failure the wait dialog shows a failure message
 * instead. The dialog view cv and the dialog are created only in showCameraDialog, so they must
 * exist before the task's callbacks or hideCameraDialog read them.
 */
package com.example.yizhihui.function.identify

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.ConvertUtils
import com.example.yizhihui.R
import com.example.yizhihui.extension.BaseActivity
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.main.DeleteActivityApplication
import com.example.yizhihui.function.plantinfo.RecognizeFlowerResultActivity
import com.example.yizhihui.utils.ImageLoadHelper
import com.tld.company.bean.HblFlowerInfo
import com.tld.company.http.InvocationError
import com.tld.company.upload.OnRecognizeListener
import com.tld.company.upload.Recognize2AsyncTask
import com.tld.company.upload.RecognizeManager

import java.io.ByteArrayOutputStream

class IdentifyFlowerAct : BaseActivity() {
    /**
     * Set only by showCameraDialog; a new dialog is built on each confirm.
     */
    private lateinit var bottomCameraDialog: Dialog
    /**
     * Root view of the wait dialog; onFail finds its text views here.
     */
    private lateinit var cv: View
    private var mRecognize2AsyncTask: Recognize2AsyncTask? = null
    private var mSensorId: String? = null
    private var photoPath: String? = null
    private var type: Int = 0

    /**
     * One listener is shared by the cancel and confirm buttons and the dialog's close icon.
     */
    val onclick = View.OnClickListener { view ->
        when (view.id) {
            // The close icon lives only in the wait dialog, so the dialog already exists when this
            // runs.
            R.id.iv_close_dialog -> {
                hideCameraDialog()
                onBackPressed()
            }
            R.id.btnCancel -> {
                onBackPressed()
            }
            R.id.btnConfirm ->{
                // The dialog must be built before handlePhoto, because the recognition callbacks
                // use cv and bottomCameraDialog.
                showCameraDialog()
                handlePhoto(photoPath)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_identify_flower)
        super.onCreate(savedInstanceState)
        val btnCancel = findViewById<TextView>(R.id.btnCancel)
        val btnConfirm = findViewById<TextView>(R.id.btnConfirm)
        val tab = arrayOf<View>(btnCancel, btnConfirm)
        setOnclickListener(onclick,*tab)
        parseIntent()
        DeleteActivityApplication.addActivity(this)
    }

    private fun parseIntent() {
        val bundle = intent.getBundleExtra("BUNDLE_KEY")
        if (bundle != null) {
            photoPath = bundle.getString("photo_path")
            mSensorId = bundle.getString("sensor_id")
            // The camera type defaults to 0 when absent; it is forwarded unchanged to the result
            // screen.
            type = bundle.getInt("camera_type", 0)
        } else {
            error()
        }
        if (photoPath == null) {
            error()
        }
        // A missing sensor id becomes an empty string, so a non-null value is always put into the
        // result intent.
        if (mSensorId == null) {
            mSensorId = ""
        }
        setData()
    }

    private fun error(){
        Toast.makeText(this, getString(R.string.param_exception), Toast.LENGTH_SHORT).show()
        onBackPressed()
    }

    private fun setData() {
        val ivPic = findViewById<ImageView>(R.id.ivPic)
        ImageLoadHelper.init().with(this).loadToImage(photoPath,ivPic)
    }
    /**
     * 旋转bitmap
     */
    private fun rotateBitMap(bitmap: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        val width = bitmap.width
        val height = bitmap.height
        matrix.setRotate(angle)
        val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
        bitmap.recycle()
        return rotatedBitmap
    }
    /**
     * 对照片做处理
     */
    private fun handlePhoto(photoPath: String?) {
        if (photoPath == null) {
            return
        }
        try {
            // Only ORIENTATION_ROTATE_90 leads to a rotation; every other orientation value keeps
            // the decoded pixels as they are.
            val exifInterface = ExifInterface(photoPath)
            val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            var rotatedBitmap = BitmapFactory.decodeFile(photoPath)
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {

                val matrix = Matrix()
                val width = rotatedBitmap.width
                val height = rotatedBitmap.height
                matrix.setRotate(90f)
                // A 90 degree matrix swaps the dimensions, so a 4000x3000 bitmap becomes
                // 3000x4000.
                rotatedBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0, width, height, matrix, true)
            }

            val baos = ByteArrayOutputStream()
            // decodeFile returns null for an unreadable file; the !! then throws, and the catch
            // below shows the toast. Quality 80 trades size for detail.
            rotatedBitmap!!.compress(Bitmap.CompressFormat.JPEG, 80, baos)
            GlobalValues.gBytesImage = baos.toByteArray()

            // The listener receives the recognition results on success or an InvocationError on
            // failure.
            mRecognize2AsyncTask = RecognizeManager.recognize2(GlobalValues.gBytesImage, "", 1, object : OnRecognizeListener<List<HblFlowerInfo>> {
                override fun onSuccess(recognizeResults: List<HblFlowerInfo>) {
                    showResponseSuccessInfo(recognizeResults)
                    hideCameraDialog()
                }

                override fun onFail(error: InvocationError) {
                    // The dialog stays open with the failure text and the tip hidden, so the user
                    // leaves through the close icon.
                    val tvWaitInfo = cv.findViewById<View>(R.id.tv_wait_info) as TextView
                    val tvWaitTip = cv.findViewById<View>(R.id.tv_wait_tip) as TextView
                    val tvWaitFailedReason = cv.findViewById<View>(R.id.tv_wait_failed_reason) as TextView
                    tvWaitInfo.text = "植物识别失败"
                    tvWaitFailedReason.visibility = View.VISIBLE
                    tvWaitFailedReason.text = "(请检查手机网络或重新识别)"
                    tvWaitTip.visibility = View.INVISIBLE
                }

            })
            if (mRecognize2AsyncTask != null) mRecognize2AsyncTask!!.execute()
        } catch (e: Exception) {
            // Any failure while decoding, compressing or starting the task ends here with the wait
            // dialog still showing.
            e.printStackTrace()
            Toast.makeText(this, "图片操作异常", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 显示识别植物信息
     *
     * @param recognizeResults 返回信息
     */
    private fun showResponseSuccessInfo(recognizeResults: List<HblFlowerInfo>) {
        val plantName: String
        val score: String
        val plantDescription: String
        // Only the first result is used; an empty list forwards empty strings.
        if (recognizeResults.isNotEmpty()) {
            plantName = recognizeResults[0].name
            plantDescription = recognizeResults[0].description
            // The score is a fraction turned into a truncated percentage, e.g. 0.876 gives 87 and
            // then "87%"; the 非植物 result is shown as " 0%".
            score = if (recognizeResults[0].name != "非植物") {
                String.format(
                    "%d",
                    (recognizeResults[0].score * 100).toInt()
                ) + "%"
            } else {
                " 0%"
            }

        } else {
            plantName = ""
            score = ""
            plantDescription = ""
        }
        val intent = Intent(this, RecognizeFlowerResultActivity::class.java)
        intent.putExtra("plant_id", "")
        intent.putExtra("sensor_id", mSensorId)
        intent.putExtra("type", type)
        intent.putExtra("plant_name", plantName)
        intent.putExtra("plant_score", score)
        intent.putExtra("plant_description", plantDescription)
        startActivity(intent)

    }
    private fun showCameraDialog() {
        bottomCameraDialog = Dialog(this@IdentifyFlowerAct, R.style.BottomDialog)
        val inflater = LayoutInflater.from(this)
        cv = inflater.inflate(R.layout.dialog_bottom_wait, null)
        bottomCameraDialog.setContentView(cv)
        val close = cv.findViewById<View>(R.id.iv_close_dialog) as ImageView
        close.setOnClickListener(onclick)
        // setContentView has already given cv its layout params; they are changed before show so
        // the new size applies.
        val lp = cv.layoutParams as ViewGroup.MarginLayoutParams
        // With a 1080 px screen at density 3, the width becomes 1080 - 3 = 1077 px.
        lp.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(1f)//宽度为屏幕宽度减去1dp
        lp.bottomMargin = ConvertUtils.dp2px(1f)//底部留1dp空隙
        cv.layoutParams = lp

        bottomCameraDialog.setCanceledOnTouchOutside(true)
        //设置Dialog从窗体底部弹出
        bottomCameraDialog.window.setGravity(Gravity.BOTTOM)
        //显示对话框
        bottomCameraDialog.show()
    }
    private fun hideCameraDialog() {
        // If confirm was never pressed, the lateinit dialog is unset and this access throws.
        bottomCameraDialog.dismiss()
    }

    companion object {
        /**
         * Callers must put photo_path, and optionally sensor_id and camera_type, in the bundle,
         * which travels under BUNDLE_KEY for parseIntent to read.
         */
        fun start(context: Context, bundle: Bundle) {
            val intent = Intent(context, IdentifyFlowerAct::class.java)
            intent.putExtra("BUNDLE_KEY", bundle)
            context.startActivity(intent)
        }
    }
}
