// Stands in for hybridsquad's photo crop helper (org.hybridsquad.android.library): the host's side of a crop.
package org.hybridsquad.android.library

import android.content.Intent
import android.net.Uri

interface CropHandler {
    fun onPhotoCropped(uri: Uri)
    fun onCompressed(uri: Uri)
    fun onCancel()
    fun onFailed(message: String)
    fun handleIntent(intent: Intent, requestCode: Int)
    fun getCropParams(): CropParams
}
