// Stands in for hybridsquad's CropHelper (org.hybridsquad.android.library): handles the result of a crop request
// (REQUEST_CROP) and clears its cache folder.
package org.hybridsquad.android.library

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import java.io.File
import java.io.FileOutputStream

object CropHelper {
    const val REQUEST_CROP = 127
    private const val CACHE_FOLDER = "crop_cache_file"

    private fun cacheDir() = File(Environment.getExternalStorageDirectory(), CACHE_FOLDER)

    fun newCacheUri(): Uri {
        val dir = cacheDir()
        dir.mkdirs()
        return Uri.fromFile(File(dir, "crop_" + System.currentTimeMillis() + ".jpg"))
    }

    fun handleResult(handler: CropHandler, requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the crop result is handled in this stub, unlike the library, whose handler also
        // takes camera and gallery results and goes on to a crop.
        if (requestCode != REQUEST_CROP) return
        if (resultCode == Activity.RESULT_CANCELED) {
            handler.onCancel()
            return
        }
        if (resultCode != Activity.RESULT_OK) {
            handler.onFailed("crop result $resultCode")
            return
        }
        val params = handler.getCropParams()
        handler.onPhotoCropped(params.uri)
        if (params.compress) {
            val bitmap = BitmapUtil.decodeUriAsBitmap(params.context, params.uri)
            if (bitmap == null) {
                handler.onFailed("cannot read " + params.uri)
                return
            }
            val out = newCacheUri()
            FileOutputStream(out.path!!).use { bitmap.compress(Bitmap.CompressFormat.JPEG, params.compressQuality, it) }
            handler.onCompressed(out)
        }
    }

    fun clearCacheDir() {
        cacheDir().listFiles()?.forEach { it.delete() }
    }
}
