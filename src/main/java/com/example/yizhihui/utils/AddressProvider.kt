/*
 * Reads a whole file from the app's assets into a UTF-8 string. It copies 10 KB chunks into a byte
 * buffer and returns null if the file can't be opened or read.
 */
package com.example.yizhihui.utils

import android.content.Context

import java.io.IOException
import java.io.InputStream

object AddressProvider {
    fun readAsset(context: Context, file: String): String? {
        var ins: InputStream? = null
        try {
            val assets = context.resources.assets
            ins = assets.open(file)
            val buff = ByteArray(1024 * 10)
            val sb = java.io.ByteArrayOutputStream()
            do {
                // read returns -1 at end of stream, which sends control to the else branch; an
                // empty file therefore returns an empty string.
                val len = ins!!.read(buff)
                if (len > 0) {
                    sb.write(buff, 0, len)
                } else {
                    return sb.toString("UTF-8")
                }
            } while (true)
        } catch (e: IOException) {
            // Any open or read failure falls through to the null return after the stream is
            // closed.
            e.printStackTrace()
        } finally {
            // Runs on every exit, including the return from inside the loop, so the asset stream
            // is always closed.
            ins?.let {
                try {
                    it.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        return null
    }
}
