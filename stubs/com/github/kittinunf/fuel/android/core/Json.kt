// Stand-in for com.github.kittinunf.fuel.android.core.Json of fuel-android 1.x (2.x, the served one, has no such class):
// the response text read as an org.json object or array.
package com.github.kittinunf.fuel.android.core

import org.json.JSONArray
import org.json.JSONObject

class Json(val content: String) {
    fun obj(): JSONObject = JSONObject(content)
    fun array(): JSONArray = JSONArray(content)
}
