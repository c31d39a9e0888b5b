// Stands in for the tld flower-recognition SDK's Recognize2AsyncTask (com.tld.company.upload): recognizes the
// photo off the main thread and answers through the listener on it; bytes that are no image fail.
package com.tld.company.upload

import android.graphics.BitmapFactory
import android.os.AsyncTask
import com.tld.company.bean.HblFlowerInfo
import com.tld.company.http.InvocationError

class Recognize2AsyncTask(
    private val bytes: ByteArray,
    private val listener: OnRecognizeListener<List<HblFlowerInfo>>
) : AsyncTask<Void, Void, List<HblFlowerInfo>?>() {

    override fun doInBackground(vararg params: Void?): List<HblFlowerInfo>? {
        val bounds = BitmapFactory.Options()
        bounds.inJustDecodeBounds = true
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        return RecognizeManager.candidates(bytes)
    }

    override fun onPostExecute(result: List<HblFlowerInfo>?) {
        if (result == null) listener.onFail(InvocationError("not an image"))
        else listener.onSuccess(result)
    }
}
