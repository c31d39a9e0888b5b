// Stands in for richedittext's Utils (richedittext.handle): the file path behind a picked picture's Uri.
package richedittext.handle

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object Utils {
    fun getRealPathFromUri(context: Context, uri: Uri?): String? {
        if (uri == null) return null
        if (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE) return uri.path
        return context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }
    }
}
