// Stands in for the tld flower-recognition SDK's RecognizeManager (com.tld.company.upload). The recognition
// service is a plain stand-in: the photo's bytes (their SHA-256) choose three candidates from the species list
// shipped beside this file (species.txt), with descending scores.
package com.tld.company.upload

import com.tld.company.bean.HblFlowerInfo
import java.security.MessageDigest

object RecognizeManager {
    private val species: List<Pair<String, String>> by lazy {
        RecognizeManager::class.java.getResourceAsStream("species.txt")!!.bufferedReader(Charsets.UTF_8).useLines { lines ->
            lines.filter { it.isNotBlank() && !it.startsWith("#") }
                .map { it.split('\t', limit = 2) }
                .map { it[0] to it.getOrElse(1) { "" } }
                .toList()
        }
    }

    fun recognize2(bytes: ByteArray, s: String, type: Int, listener: OnRecognizeListener<List<HblFlowerInfo>>): Recognize2AsyncTask? =
        Recognize2AsyncTask(bytes, listener)

    internal fun candidates(bytes: ByteArray): List<HblFlowerInfo> {
        val digest = MessageDigest.getInstance("SHA-256").digest(bytes)
        val picked = LinkedHashSet<Int>()
        var i = 0
        while (picked.size < minOf(3, species.size)) picked.add((digest[i++ % digest.size].toInt() and 0xff) % species.size)
        var score = 0.6f + (digest[31].toInt() and 0xff) / 255f * 0.39f
        return picked.map { index ->
            HblFlowerInfo(species[index].first, species[index].second, score).also { score /= 2 }
        }
    }
}
