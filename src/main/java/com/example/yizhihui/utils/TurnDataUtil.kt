/*
 * Parses the text with JsonParser, then maps each element through Gson. Any RuntimeException,
 * including a single element that fails to map, yields null rather than a partial list.
 */
package com.example.yizhihui.utils

import com.google.gson.Gson
import com.google.gson.JsonParser

//把服务器返回的JSON数组转换成对象列表，不是JSON数组时返回null
object TurnDataUtil {
    fun <T> turnToList(json: String, clazz: Class<T>): MutableList<T>? {
        return try {
            val gson = Gson()
            JsonParser.parseString(json).asJsonArray.mapTo(ArrayList()) { gson.fromJson(it, clazz) }
        } catch (e: RuntimeException) {
            null
        }
    }
}
