/*
 * Lets the user replace their head image with a camera shot or a gallery pick, then uploads it and
 * saves it on the app server. A camera or gallery result goes through onActivityResult into
 * handlePhoto, which rotates the image if needed, re-encodes it as JPEG into
 * GlobalValues.gBytesImage and shows it. The finish button then chains three async steps: fetch
 * STS credentials from the app server, put those bytes into OSS, and post the resulting URL back
 * to the server, which finishes the activity with RESULT_OK. photoPath must be set by a pick in
 * this session before finish does anything. CropHelper also receives every activity result through
 * the CropHandler callbacks at the end.
 */
package com.example.yizhihui.function.profile

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.function.main.GetPhotoFromAlbum
import com.example.yizhihui.function.main.NotificationsFragment
import com.example.yizhihui.utils.AliyunOss
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.tld.company.util.FileTools

import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URLEncoder

import org.hybridsquad.android.library.BitmapUtil
import org.hybridsquad.android.library.CropHandler
import org.hybridsquad.android.library.CropHelper
import org.hybridsquad.android.library.CropParams

import pub.devrel.easypermissions.EasyPermissions

/**
 * Acts as the CropHandler for CropHelper, the click listener for its three buttons and the
 * EasyPermissions callback target.
 */
class ProfileSettingModifyUserHeadImage : ToolBarActivity(),
                                          CropHandler,
                                          View.OnClickListener,
                                          EasyPermissions.PermissionCallbacks
{

    companion object {
        val TAG = "ModifyUserHeadImage"
    }

    // Activity request codes and permission request codes use separate channels, so takePhoto and
    // permissionCamera can both be 1 without clashing.
    private val takePhoto = 1               // use to start the camera
    private val choosePhoto = 2             // use to start the photo album
    private val permissionCamera = 1        // use to request CAMERA permission
    private val permissionWrite = 2         // use to request WRITE_EXTERNAL_STORAGE permission
    private val permissionRead = 3          // use to request READ_EXTERNAL_STORAGE permission

    private var mOssImageUrl: String = ""   // OSS allocated url
    private var mUserIcon:String = ""      // this user's modified head icon

    private lateinit var uri: Uri           // this uri means the path of temp photo(take with camera)
    // Set once in onCreate, so every camera shot taken during one visit to this screen writes to
    // the same file.
    private lateinit var cameraSavePath: File
    // Stays empty until a camera or gallery result arrives, and getAliyuanAccessIdSecretToken
    // returns early while it is empty.
    private var photoPath: String = ""      // temp photo's path(used to compress and total up to server)

    internal var mCropParams: CropParams? = null
    internal var mImageView: ImageView? = null

    internal var btnApply: LinearLayout? = null

    // Held so the settings dialog built in showPermissionDialog can be reached after it is shown.
    internal var dialog: AlertDialog? = null                 // a notice dialog appear when the access token of permission isn't existed

    override fun onCreate(savedInstanceState: Bundle?) {

        setContentView(R.layout.activity_profile_setting_modify_user_head_image)
        super.onCreate(savedInstanceState)

        mCropParams = CropParams(this)
        mImageView = findViewById<View>(R.id.iv_image) as ImageView

        setTitle("个人头像")
        setRightContent(R.layout.right_content_finish)
        btnApply = findViewById<View>(R.id.right_container).findViewById<View>(R.id.btn_finish) as LinearLayout
        btnApply?.setOnClickListener(this)

        // click the TakePhoto button
        val btnCapture = findViewById<View>(R.id.bt_crop_capture)
        btnCapture.setOnClickListener(this)
        // click the ChoosePhoto button
        val btnGallery = findViewById<View>(R.id.bt_crop_gallery)
        btnGallery.setOnClickListener(this)

        // 相机拍照保存地址为以时间戳命名的jpg文件
        val storageDirectory = Environment.getExternalStorageDirectory()
        // The name is the current millisecond count, so each opening of this screen gets a new
        // file name.
        cameraSavePath = File(storageDirectory.path + "/" + System.currentTimeMillis() + ".jpg")

        //初始化显示原始图片
        if (GlobalValues.gBytesImage.size != 0) {
            val bitmap: Bitmap? = FileTools.getPicFromBytes(GlobalValues.gBytesImage, null)
            val image = findViewById<ImageView>(R.id.iv_image)
            image.setImageBitmap(bitmap)
        }
    }

    //动态权限检测
    private fun getPermission(per: String,
                              a: String,
                              b: String,
                              resultCode: Int): Boolean
    {
        // use EasyPermissions to acquire the permission
        if (EasyPermissions.hasPermissions(this@ProfileSettingModifyUserHeadImage.activity!!, per))
        {
            // Returns true only when the permission is already held; the caller then goes ahead in
            // the same click.
            return true
        }
        else
        {
            // if there is already no permission, turn it and re-acquire it
            EasyPermissions.requestPermissions(
                this@ProfileSettingModifyUserHeadImage,
                a,
                resultCode,
                per)
            // The request runs asynchronously, so false stops the caller. Both grant callbacks
            // below are empty, so the camera or gallery opens only on the user's next tap.
            return false
        }
    }

    /*
    Main function of TakePhoto function
     */
    private fun startCamera() {
        // start the Camera App
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //如果在Android7.0以上,使用FileProvider获取Uri
            uri = FileProvider.getUriForFile(
                this@ProfileSettingModifyUserHeadImage.activity!!,
                "$packageName.fileprovider", //与manifest文件一致
                cameraSavePath
            )
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            //否则使用Uri.fromFile(File)方法获取Uri
            uri = Uri.fromFile(cameraSavePath)
        }
        // EXTRA_OUTPUT makes the camera app write the full image to cameraSavePath, and the result
        // data then carries no image.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        startActivityForResult(intent, takePhoto)
    }

    /*
    Main function of ChoosePhoto function
     */
    private fun beginChoosePic()
    {
        val intent = Intent()
        intent.action = Intent.ACTION_PICK
        intent.type = "image/*"
        // The picked image's content Uri comes back in data.data under choosePhoto.
        startActivityForResult(intent, choosePhoto)
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String?>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Each branch checks again after the system dialog closes. If the permission is still
        // missing, the user is sent toward app settings, where it can be granted by hand.
        if (requestCode == permissionCamera){
            // if the camera permission is still missing, guide the user to the app settings
            if (!EasyPermissions.hasPermissions(this@ProfileSettingModifyUserHeadImage, Manifest.permission.CAMERA))
                showPermissionDialog("相机权限")
        }
        if (requestCode == permissionWrite){
            if (!EasyPermissions.hasPermissions(this@ProfileSettingModifyUserHeadImage, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                showPermissionDialog("存储权限")
        }
        if (requestCode == permissionRead){
            if (!EasyPermissions.hasPermissions(this@ProfileSettingModifyUserHeadImage, Manifest.permission.READ_EXTERNAL_STORAGE))
                showPermissionDialog("文件读取权限")
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
    }

    override fun onCancel() {
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
    }

    /*
    use the start of App Settings to allows user to re-acquire the access token of permission
     */
    private fun showPermissionDialog(args: String) {
        // The dialog is not cancelable, so the user has to choose either quit or settings.
        val builder = AlertDialog.Builder(this@ProfileSettingModifyUserHeadImage.activity)
        builder.setTitle(R.string.help)
        var string = getString(R.string.string_help_text)
        // string_help_text is used as a format pattern, and args (for example "相机权限") fills its
        // placeholder.
        string = String.format(string, args)
        builder.setMessage(string)
        builder.setNegativeButton(R.string.quit) {
            dialogInterface: DialogInterface, _: Int ->
            dialogInterface.dismiss()
        }
        builder.setPositiveButton(R.string.permission_settings) {
            _: DialogInterface, _: Int ->
            val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
            // The package: scheme makes the settings screen open on this app's own details page.
            val uri = Uri.parse("package:$packageName")
            intent.data = uri
            startActivityForResult(intent, NotificationsFragment.REQUEST_CODE_PERMISSIONS_SETTING)
        }
        builder.setCancelable(false)
        dialog = builder.create()
        dialog!!.show()
    }

    override fun onClick(v: View) {
        // Refreshes the crop output Uri on every click, including the finish button.
        mCropParams?.refreshUri()     // refresh Uri
        when (v.id) {
            R.id.bt_crop_capture -> {
                // Runtime permissions exist only from Android 6.0 (M). Older versions grant them
                // at install, so the action starts at once.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    // permission acquisition for using camera and storing photos
                    if (getPermission(Manifest.permission.CAMERA, "需要获取您的相册、照相使用权限", "相机权限", permissionCamera)
                        && getPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "需要获取您的存储权限", "存储权限", permissionWrite))
                        // Because of && short-circuiting, the storage request is only made once
                        // the camera permission is held, so at most one system dialog opens per
                        // tap.
                        startCamera()
                } else{
                    startCamera()
                }
            }
            R.id.bt_crop_gallery -> {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){ // Android version must greater than 6.0 to perform the following steps
                    // permission acquisition for choosing photos
                    if (getPermission(Manifest.permission.READ_EXTERNAL_STORAGE, "需要获取您的文件读取权限", "文件读取权限", permissionRead))
                        beginChoosePic()
                } else{
                    beginChoosePic()
                }
            }
            R.id.btn_finish -> {
                // Starts the credential fetch, upload and save chain. Nothing happens if no photo
                // has been picked in this session.
                getAliyuanAccessIdSecretToken(photoPath)
            }
        }
        // Passes the click on to ToolBarActivity after the local handling.
        super.onClick(v)
    }

    /*
    Handle the results of taking or choosing photos
     */
    override fun onActivityResult(requestCode: Int,
                                  resultCode: Int,
                                  data: Intent?)
    {
        // CropHelper sees every result first; the takePhoto and choosePhoto branches below handle
        // the camera and gallery codes.
        CropHelper.handleResult(this, requestCode, resultCode, data)
        // when the selection is take camera
        if (requestCode == takePhoto && resultCode == Activity.RESULT_OK) {
            // A temp new file use to store this photo
            photoPath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On 7.0 and above uri is a content Uri whose path is not a file path, so the File
                // path is used directly.
                cameraSavePath.toString() // if the version of android phone is at least 7.0
            } else {
                uri.encodedPath!!
            }
            handlePhoto(photoPath)
        }
        // when the selection is take choose photo
        else if (requestCode == choosePhoto && resultCode == Activity.RESULT_OK) {
            // Turns the gallery content Uri into a file path that ExifInterface and BitmapFactory
            // can read.
            photoPath = GetPhotoFromAlbum.getRealPathFromUri(this, data!!.data!!)!!
            handlePhoto(photoPath)
        }
    }

    private fun handlePhoto(photoPath: String) { // rotate the pic if needed and compress it as JPEG
        // An empty path leaves both gBytesImage and the view unchanged.
        if (!photoPath.isEmpty()){
            var orientation = ExifInterface.ORIENTATION_NORMAL
            try {
                val exif = ExifInterface(photoPath)
                // If the file cannot be read for EXIF data, orientation stays ORIENTATION_NORMAL
                // and the image is used unrotated.
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            } catch (e: Exception) {
                Log.e(TAG, "read orientation failed: " + e.message)
            }
            // If decoding fails, the method returns without touching gBytesImage, so an earlier
            // image stays ready for upload.
            var bitmap = BitmapFactory.decodeFile(photoPath) ?: return
            // 6 is ExifInterface.ORIENTATION_ROTATE_90. Only that case is rotated, by 90°
            // clockwise; other orientations are kept as stored. A 4000×3000 bitmap becomes
            // 3000×4000.
            if (orientation == 6) {
                val m = Matrix()
                val width = bitmap.width
                val height = bitmap.height
                m.setRotate(90f) // rotated 90 degree
                val newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true)
                bitmap = newBitmap
            }
            val baos = ByteArrayOutputStream()
            // Quality 80 on the 0–100 scale. These bytes, not the file at photoPath, are what
            // uploadImage later sends.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos)
            GlobalValues.gBytesImage = baos.toByteArray()
            findViewById<ImageView>(R.id.iv_image).setImageBitmap(bitmap)
        }
    }

    /*
    根据对应的 AppServer 获得对应的上传权限
     */
    fun getAliyuanAccessIdSecretToken(picPath: String)
    {
        if (picPath.isEmpty()) {
            return
        }
        try {
            val urlPost = GlobalValues.URL_PATH
            // A form-encoded body. The userId and deviceId values are URL-encoded as UTF-8 so that
            // characters such as & or = cannot break the fields.
            val bodyPost =  "operationCode=RequestStsTokenFromOss" + // request string call
                            "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") + // userId
                            "&deviceId=" + URLEncoder.encode(GlobalValues.gwIdFromHardware, "UTF-8") //deviceId

            // The lambda runs when the response arrives, so the upload chain continues from there,
            // not from this method's return.
            Fuel.post(urlPost).body(bodyPost).response{request, response, result ->
                if(response.statusCode != 200) // call the server unsuccessfully
                    GlobalValues.showResponseMsg(response, this@ProfileSettingModifyUserHeadImage)
                else // resolve the information returned from server
                {
                    // call succeed and return what we needed
                    val retVal = Json(String(response.data)).obj().getString("retVal")
                    // The server reports success as retVal "1"; any other value goes to
                    // GlobalValues.handleErrMsg.
                    if (retVal != "1")
                    {
                        val errMsg = Json(String(response.data)).obj().getString("errMsg")      // error message
                        // Frame two of the current thread's stack trace gives the method name used
                        // to prefix the error text.
                        val retCode = Thread.currentThread().stackTrace[2]
                        val errMessage = retCode.methodName + ":" + errMsg
                        GlobalValues.handleErrMsg(retVal, errMessage, this@ProfileSettingModifyUserHeadImage) // 统一处理错误信息
                    }
                    else {

                        // resultMsg is itself a JSON string, so it is parsed a second time to read
                        // the three STS fields.
                        val resultMsg = Json(String(response.data)).obj().getString("resultMsg")
                        // Kept in GlobalValues as well as being passed straight on to uploadImage.
                        GlobalValues.accessKeyId = Json(resultMsg).obj().getString("AccessKeyId")
                        GlobalValues.accessSecret = Json(resultMsg).obj().getString("AccessKeySecret")
                        GlobalValues.accessToken = Json(resultMsg).obj().getString("SecurityToken")
                        // successfully get the access token string to upload to OSS of Aliyun server
                        uploadImage(GlobalValues.accessKeyId, GlobalValues.accessSecret, GlobalValues.accessToken, picPath)
                    }
                }
            }
        } catch (e: Exception) {
            // do nothing at present
            val errMsg = e.message
        }
    }

    /*
    使得用户上传图片到对应的Aliy OSS Server
     */
    fun uploadImage(keyId: String, keySecret: String, token: String, strPicPath:String){
        // STS credentials are temporary: the key id, secret and security token all come from the
        // server's response.
        val credentialProvider = OSSStsTokenCredentialProvider(keyId, keySecret, token)
        val conf = ClientConfiguration()
        // 15 * 1000 = 15000 ms, for both connect and socket timeouts.
        conf.connectionTimeout = 15 * 1000 // connection time out
        conf.socketTimeout = 15 * 1000 // Socket timeout
        conf.maxConcurrentRequest = 5 // synchronous request number
        // A failed request is retried up to 2 more times before onFailure is called.
        conf.maxErrorRetry = 2 // retry number when fail
        val oss = OSSClient(applicationContext, AliyunOss.END_POINT, credentialProvider, conf)
        // The millisecond count at upload time becomes the object name. onSuccess reuses it to
        // build the image URL.
        val objKey = System.currentTimeMillis().toString()
        val metadata = ObjectMetadata()
        metadata.contentType = "image/jpeg"
        // Uploads the in-memory gBytesImage written by handlePhoto, with JPEG content type.
        val put = PutObjectRequest(
            "media-bucket", // store the photo in the special bucket of OSS
            objKey, // photo name
            GlobalValues.gBytesImage, // photo bytes
            metadata // photo metadata
        )
        // progress callback of uploading photos
        put.setProgressCallback(OSSProgressCallback<PutObjectRequest> { _, currentSize, totalSize ->
            Log.d("PutObject", "currentSize: $currentSize totalSize: $totalSize")
        })

        // asynchronously uploading
        oss.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(
                request: PutObjectRequest,
                result: PutObjectResult
            ) {
                Log.d("PutObject", "UploadSuccess")
                //生成对应的图像URL字符串
                mOssImageUrl = "[\"https://media-bucket.oss-cn-hangzhou.aliyuncs.com/" + objKey + "\"]"
                sendPicInfoToServer(mOssImageUrl)
            }
            // Failures are only logged. The screen stays open with no message, and the user can
            // tap finish again to retry the whole chain.
            override fun onFailure(
                request: PutObjectRequest,
                clientException: ClientException?,
                serviceException: ServiceException?
            ) {
                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace()
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.errorCode)
                    Log.e("RequestId", serviceException.requestId)
                    Log.e("HostId", serviceException.hostId)
                    Log.e("RawMessage", serviceException.rawMessage)
                }
            }
        })
    }

    /*
    将新的头像保存到对应的服务器上面
     */
    private fun sendPicInfoToServer(imageUrl : String)
    {
        // Only reached after a successful upload, where the URL string is never empty.
        if (imageUrl.isEmpty()){
            Log.v(TAG, "fun sendPicInfoToServer():imageUrl is null")
            return
        }
        try {
            val urlPost = GlobalValues.URL_PATH
            // Besides userId, this request carries the login token and the URL-encoded JSON array
            // string built in onSuccess.
            val bodyPost =  "operationCode=ModifyUserHeadImage" + // request string call
                            "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") + // userId
                            "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") + //userToken (uses for return)
                            "&userHeadImageUrl=" + URLEncoder.encode(imageUrl, "UTF-8")
            Fuel.post(urlPost).body(bodyPost).response { request, response, result ->
                if(response.statusCode != 200) // call the server unsuccessfully
                    GlobalValues.showResponseMsg(response, this@ProfileSettingModifyUserHeadImage)
                else // resolve the information returned from server
                {
                    // call succeed and return what we needed
                    val retVal = Json(String(response.data)).obj().getString("retVal")
                    if (retVal != "1")
                    {
                        val errMsg = Json(String(response.data)).obj().getString("errMsg")      // error message
                        val retCode = Thread.currentThread().stackTrace[2]
                        val errMessage = retCode.methodName + ":" + errMsg
                        GlobalValues.handleErrMsg(retVal, errMessage, this@ProfileSettingModifyUserHeadImage) // 统一处理错误信息
                    }
                    else {
                        // Only on retVal "1" does the screen report success, return RESULT_OK with
                        // the intent that started it, and close.
                        Toast.makeText(this@ProfileSettingModifyUserHeadImage, "设置完成", Toast.LENGTH_LONG).show()
                        setResult(Activity.RESULT_OK, intent)
                        this@ProfileSettingModifyUserHeadImage.finish()
                    }
                }
            }
        } catch (e: Exception) {
            // do nothing at present
            val errMsg = e.message
        }
    }

    private fun sendDataToServer() {}

    //页面销毁时的时候，清除裁剪使用的缓存目录
    override fun onDestroy() {
        // Removes the cache directory CropHelper used for cropped and compressed files.
        CropHelper.clearCacheDir()
        super.onDestroy()
    }

    override fun getCropParams(): CropParams {
        // Valid once onCreate has run, because mCropParams is assigned there.
        return mCropParams!!
    }

    override fun onPhotoCropped(uri: Uri) {
        Log.d(TAG, "Crop Uri in path: " + uri.path!!)
        // When compression is on, the image is shown later in onCompressed, so it is not decoded
        // twice.
        if (!mCropParams!!.compress) {
            mImageView?.setImageBitmap(BitmapUtil.decodeUriAsBitmap(this, uri))
        }
    }

    override fun onCompressed(uri: Uri) {
        mImageView?.setImageBitmap(BitmapUtil.decodeUriAsBitmap(this, uri))
    }

    override fun onFailed(message: String) {
        Toast.makeText(this, "Crop failed: $message", Toast.LENGTH_LONG).show()
    }

    override fun handleIntent(intent: Intent, requestCode: Int) {
        // CropHelper launches its crop and picker intents through this, so their results come back
        // through onActivityResult.
        startActivityForResult(intent, requestCode)
    }
}
