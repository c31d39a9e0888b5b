// Stands in for MultiImageSelector (me.nereo.multi_image_selector): the builder that starts the picker.
package me.nereo.multi_image_selector

import android.app.Activity
import android.content.Intent

class MultiImageSelector private constructor() {
    private var showCamera = true
    private var count = 9
    private var mode = MultiImageSelectorActivity.MODE_MULTI

    fun showCamera(show: Boolean) = apply { showCamera = show }
    fun count(count: Int) = apply { this.count = count }
    fun multi() = apply { mode = MultiImageSelectorActivity.MODE_MULTI }

    fun start(activity: Activity, requestCode: Int) {
        val intent = Intent(activity, MultiImageSelectorActivity::class.java)
            .putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera)
            .putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, count)
            .putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, mode)
        // Starts the picker with no storage-permission check, unlike the library, which shows a
        // toast instead when permission is missing.
        activity.startActivityForResult(intent, requestCode)
    }

    companion object {
        fun create() = MultiImageSelector()
    }
}
