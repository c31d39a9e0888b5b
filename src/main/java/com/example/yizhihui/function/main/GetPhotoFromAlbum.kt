/*
 * Turns a picker Uri into a file path. A file Uri gives its path directly; any other Uri is looked
 * up through the content resolver's DATA column.
 */
package com.example.yizhihui.function.main

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

/**
 * 由相册返回的Uri取得图片文件的真实路径
 */
object GetPhotoFromAlbum {

    @JvmStatic
    fun getRealPathFromUri(context: Context, uri: Uri?): String? {
        if (uri == null) {
            return null
        }
        if (ContentResolver.SCHEME_FILE == uri.scheme) {
            return uri.path
        }
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        // A null Uri, a null cursor, an empty result or a missing column each yield null; use
        // closes the cursor even on the early return.
        val cursor = context.contentResolver.query(uri, projection, null, null, null) ?: return null
        cursor.use {
            if (it.moveToFirst()) {
                val index = it.getColumnIndex(MediaStore.Images.Media.DATA)
                if (index >= 0) {
                    return it.getString(index)
                }
            }
        }
        return null
    }
}
