// Stands in for hybridsquad's BitmapUtil (org.hybridsquad.android.library): reads the image behind a Uri.
package org.hybridsquad.android.library

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

object BitmapUtil {
    fun decodeUriAsBitmap(context: Context, uri: Uri): Bitmap? =
        try {
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            null
        }
}
