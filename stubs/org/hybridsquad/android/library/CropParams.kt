// Stands in for hybridsquad's CropParams (org.hybridsquad.android.library): where a crop is written, and whether
// it is compressed afterwards.
package org.hybridsquad.android.library

import android.content.Context
import android.net.Uri

class CropParams(val context: Context) {
    @JvmField var compress = false
    @JvmField var compressQuality = 90
    var uri: Uri = CropHelper.newCacheUri()

    fun refreshUri() {
        uri = CropHelper.newCacheUri()
    }
}
