/*
 * Lets the user take a photo or pick one from the gallery, and sends it for plant recognition.
 * Each entry point first checks its runtime permission. The image result arrives in
 * onActivityResult, which opens the bottom wait dialog and then calls handlePhoto. handlePhoto
 * rotates the image according to its EXIF tag, compresses it to JPEG, stores the bytes in
 * GlobalValues.gBytesImage and starts a Recognize2AsyncTask. On success it opens
 * RecognizeFlowerResultActivity with the top result; on failure it rewrites the wait dialog, which
 * reads the bottomDialog and cv fields set by showSelectDialog.
 */
package com.example.yizhihui.function.main

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.ConvertUtils
import com.example.yizhihui.R
import com.example.yizhihui.extension.BaseFragment
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.function.camera.CameraAct
import com.example.yizhihui.function.plantinfo.RecognizeFlowerResultActivity
import com.tld.company.bean.HblFlowerInfo
import com.tld.company.http.InvocationError
import com.tld.company.upload.OnRecognizeListener
import com.tld.company.upload.Recognize2AsyncTask
import com.tld.company.upload.RecognizeManager

import java.io.ByteArrayOutputStream
import java.io.File

import pub.devrel.easypermissions.EasyPermissions

class NotificationsFragment : BaseFragment(), EasyPermissions.PermissionCallbacks {

    val TAG: String = NotificationsFragment::class.java.simpleName

    /**
     * Request codes for startActivityForResult; TAKE_PHOTO is also passed to recognize2.
     */
    private val TAKE_PHOTO = 1
    private val CHOOSE_PHOTO = 2
    private val CROP_IMAGE = 3

    private var outputUri: Uri? = null

    /**
     * Request codes matched in onRequestPermissionsResult; their values overlap the activity codes
     * above, but they arrive through a different callback.
     */
    private val PERMISSION_CAMERA = 1
    private val PERMISSION_WRITE = 2
    private val PERMISSION_READ = 3
    /**
     * Replaced on every handlePhoto call, so it holds only the most recent recognition task.
     */
    private var mRecognize2AsyncTask: Recognize2AsyncTask? = null
    private lateinit var mRecognizeResults: List<HblFlowerInfo>

    /**
     * Content view of the current wait dialog, inflated again by every showSelectDialog call;
     * onFail looks up its text views.
     */
    private lateinit var cv: View
    private lateinit var bottomDialog: Dialog

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activity?.setTitle(getString(R.string.title_notifications))
        return inflater.inflate(R.layout.fragment_notifications, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The fragment itself is the click listener; onClick routes by view id.
        view!!.findViewById<LinearLayout>(R.id.iv_take_photo).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.iv_choose_photo).setOnClickListener(this)

    }

    /**
     * Returns true only when the permission is already held; otherwise it starts a request with
     * rationale a and returns false, so the caller does not proceed in this call.
     */
    private fun getPermission(per: String, a: String, b: String, resultCode: Int): Boolean {
        val hasPer = EasyPermissions.hasPermissions(activity!!, per)
        if (hasPer) {
            return true
        }
        EasyPermissions.requestPermissions(
            this,
            a,
            resultCode,
            per
        )
        return false

    }

    fun takePhoto() {
        if (Build.VERSION.SDK_INT >= 23) {
            // 需要动态申请相机权限
            val cameraPerResult =
                getPermission(
                    Manifest.permission.CAMERA,
                    "需要获取您的相册、照相使用权限",
                    "相机权限",
                    PERMISSION_CAMERA
                )
            // Because && short-circuits, storage is requested only once the camera permission is
            // already held, so at most one system prompt appears per tap.
            if (cameraPerResult &&
                getPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    "需要获取您的存储权限",
                    "存储权限",
                    PERMISSION_WRITE
                )
            ) {
                //权限已经具备
                startCamera()
            }
        } else {
            startCamera()
        }
    }

    private fun startCamera() {
        val intent = Intent(context, CameraAct::class.java)
        startActivityForResult(intent, TAKE_PHOTO)
    }

    /**
     * For each request code, if the permission is still missing after the system prompt, a dialog
     * points the user to the app settings page.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_CAMERA) {   // camera
            if (!EasyPermissions.hasPermissions(
                    activity!!,
                    Manifest.permission.CAMERA
                )
            ) {    //有权限没有通过，需要到设置页面中手动添加
                showPermissionDialog("相机权限")
            }
        }
        if (requestCode == PERMISSION_WRITE) {   // write
            if (!EasyPermissions.hasPermissions(
                    activity!!,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {    //有权限没有通过，需要到设置页面中手动添加
                showPermissionDialog("存储权限")
            }
        }
        if (requestCode == PERMISSION_READ) {   // read
            if (!EasyPermissions.hasPermissions(
                    activity!!,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            ) {    //有权限没有通过，需要到设置页面中手动添加
                showPermissionDialog("文件读取权限")
            }
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        Log.i(TAG, "onPermissionsGranted")
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        Log.i(TAG, "onPermissionsDenied")
    }

    private fun choosePic() {
        if (Build.VERSION.SDK_INT >= 23) {
            val readPerResult =
                getPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    "需要获取您的文件读取权限",
                    "文件读取权限",
                    PERMISSION_READ
                )
            if (readPerResult) {
                beginChoosePic()
            }
        } else {
            beginChoosePic()
        }

    }

    /**
     * The picked image comes back through the CHOOSE_PHOTO branch of onActivityResult.
     */
    private fun beginChoosePic() {
        val intent = Intent()
        intent.setAction(Intent.ACTION_PICK)
        intent.setType("image/*")
        startActivityForResult(intent, CHOOSE_PHOTO)
    }


    /**
     * Uses only the first result; with an empty list all three extras are empty strings.
     */
    private fun showResponseSuccessInfo(recognizeResults: List<HblFlowerInfo>) {
        var plantName = ""
        var plantScore = ""
        var plantDescription = ""
        if (!recognizeResults.isEmpty()) {
            plantName = recognizeResults[0].getName()
            plantDescription = recognizeResults[0].getDescription()

            if (recognizeResults[0].getName() != "非植物") {
                // The score is scaled and truncated, e.g. 0.873 becomes 87 and is sent as "87%".
                plantScore = String.format("%d", (recognizeResults[0].getScore() * 100).toInt()) +
                    "%"
            } else {
                // The non-plant label gets a fixed score text that has a leading space.
                plantScore = " 0%"
            }

        }
        val intent = Intent(activity, RecognizeFlowerResultActivity::class.java)
        intent.putExtra("plant_id", "")
        intent.putExtra("sensor_id", "")
        intent.putExtra("type", 3)
        intent.putExtra("plant_name", plantName)
        intent.putExtra("plant_score", plantScore)
        intent.putExtra("plant_description", plantDescription)
        startActivity(intent)
    }

    /**
     * showSelectDialog runs before handlePhoto, so bottomDialog and cv exist by the time the
     * recognition callbacks use them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            showSelectDialog()
            val file = data!!.getSerializableExtra("result") as File
            // On N and later the raw file path is used; earlier versions take the path of a file
            // Uri, which is percent-encoded.
            val photoPath: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                file.toString()
            } else {
                Uri.fromFile(file).encodedPath
            }
            handlePhoto(photoPath)
        } else if (requestCode == CHOOSE_PHOTO && resultCode == Activity.RESULT_OK) {
            showSelectDialog()
            // Resolves the picked content Uri to a path through GetPhotoFromAlbum.
            val path = GetPhotoFromAlbum.getRealPathFromUri(activity!!, data!!.data)
            handlePhoto(path!!)
        } else if (requestCode == CROP_IMAGE) {
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun handlePhoto(photoPath: String) {
        // An empty path returns before recognition starts, and the wait dialog opened by the
        // caller stays shown.
        if (photoPath.isEmpty()) {
            return
        }
        //读取本地图片路径
        val exif = ExifInterface(photoPath)
        // Falls back to 1 when the tag is absent; only the 90-degree case is rotated below, and
        // other orientations pass through as decoded.
        val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)
        var image = BitmapFactory.decodeFile(photoPath)
        //旋转图片
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            val m = Matrix()
            val width = image.width
            val height = image.height
            m.setRotate(90f)
            // Returns a rotated copy with width and height swapped, e.g. 4000x3000 becomes
            // 3000x4000.
            image = Bitmap.createBitmap(image, 0, 0, width, height, m, true)
        }
        val bOut = ByteArrayOutputStream()
        image.compress(Bitmap.CompressFormat.JPEG, 80, bOut)
        val content = bOut.toByteArray()
        // The compressed bytes are kept globally, and that same array is what recognize2 receives.
        GlobalValues.gBytesImage = content

        // recognize2 only builds the task; nothing runs until execute is called below.
        mRecognize2AsyncTask = RecognizeManager.recognize2(
            GlobalValues.gBytesImage,
            "",
            TAKE_PHOTO,
            object : OnRecognizeListener<List<HblFlowerInfo>> {
                override fun onSuccess(recognizeResults: List<HblFlowerInfo>) {
                    // The result can arrive after the fragment has been detached, when starting an
                    // activity or calling requireActivity would throw.
                    if (!isAdded) return
                    mRecognizeResults = recognizeResults
                    showResponseSuccessInfo(recognizeResults)
                    // The wait dialog is dismissed only on success, after the result screen has
                    // been launched.
                    hideSelectDialog()
                }

                override fun onFail(error: InvocationError) {
                    if (!isAdded) return
                    val toast = Toast.makeText(requireActivity(), "植物识别失败", Toast.LENGTH_LONG)
                    toast.show()
                    // On failure the dialog stays open and switches to a failed state: the title
                    // changes, the reason line appears and the waiting tip is hidden.
                    val tvWaitInfo = cv!!.findViewById<TextView>(R.id.tv_wait_info)
                    val tvWaitTip =
                        cv!!.findViewById<TextView>(R.id.tv_wait_tip)
                    val tvFailedTip = cv.findViewById<TextView>(R.id.tv_wait_failed_reason)
                    tvWaitInfo.setText("植物识别失败")
                    tvFailedTip.visibility = View.VISIBLE
                    tvFailedTip.text = "(请检查手机网络或重新识别)"
                    tvWaitTip.visibility = View.INVISIBLE
                }
            })
        if (mRecognize2AsyncTask != null) {
            mRecognize2AsyncTask!!.execute()
        }

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_take_photo -> takePhoto()
            R.id.iv_choose_photo -> choosePic()
            // This id belongs to the close icon in the wait dialog layout, which showSelectDialog
            // wires to this fragment.
            R.id.iv_close_dialog -> hideSelectDialog()
            else -> {
            }
        }
        super.onClick(v)
    }

    /**
     * Builds a new dialog on each call and replaces bottomDialog and cv, so any earlier dialog is
     * no longer referenced here.
     */
    private fun showSelectDialog() {

        bottomDialog =
            Dialog(context, R.style.BottomDialog);
        cv = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_wait, null);
        bottomDialog.setContentView(cv);
        cv.findViewById<ImageView>(R.id.iv_close_dialog).setOnClickListener(this)
        // inflate with a null root leaves cv without layout params; the cast depends on
        // setContentView having attached it, so these lines must come after it.
        val params = cv.layoutParams as (ViewGroup.MarginLayoutParams);
        // Almost full screen width, e.g. at density 3 on a 1080 px screen, 1080 - 3 = 1077 px.
        params.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(1f);
        params.bottomMargin = ConvertUtils.dp2px(1f);
        cv.layoutParams = params;
        bottomDialog.setCanceledOnTouchOutside(true);
        var window = bottomDialog.window;
        window.setGravity(Gravity.BOTTOM);
        bottomDialog.show();
    }

    /**
     * bottomDialog is lateinit, so this requires an earlier showSelectDialog.
     */
    private fun hideSelectDialog() {
        bottomDialog.dismiss()
    }

    companion object {
        val REQUEST_CODE_PERMISSIONS_SETTING = 0
    }

    internal var dialog: AlertDialog? = null
    /**
     * Inserts args into the help text with String.format; because the dialog is not cancelable,
     * the user must choose quit or settings, and settings opens this app's details page.
     */
    private fun showPermissionDialog(args: String) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(R.string.help)
        val sb = String.format(getString(R.string.string_help_text), args)
        builder.setMessage(sb)
        builder.setNegativeButton(R.string.quit) { dialog, which -> dialog.dismiss() }
        builder.setPositiveButton(R.string.permission_settings) { dialog, which ->
            //将用户引导到系统设置页面
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.parse("package:" + requireContext().packageName)
            startActivityForResult(intent, REQUEST_CODE_PERMISSIONS_SETTING)
        }
        builder.setCancelable(false)
        dialog = builder.create()
        dialog!!.show()
    }

}
