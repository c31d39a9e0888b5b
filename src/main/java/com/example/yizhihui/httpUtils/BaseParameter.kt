/*
 * Base for request parameter objects. A subclass names its operation through apiName and declares
 * its parameters as fields. parseParamToList turns those fields into name/value pairs by
 * reflection and then appends the stored login id and token. ParameterUtils reads both to build
 * the body.
 */
package com.example.yizhihui.httpUtils

import android.text.TextUtils
import com.example.yizhihui.extension.GlobalValues
import java.lang.reflect.Field
import java.util.ArrayList

abstract class BaseParameter {



    /**
     * Sent as operationCode. Subclasses implement it as a getter with no backing field, so it
     * never shows up among the reflected parameters.
     */
    abstract val apiName: String

    /**
     * 设置token等
     */
    private fun setToken(params: ArrayList<BaseNameValue>) {
        if (!TextUtils.isEmpty(GlobalValues.userLoginId)) {
            params.add(BaseNameValue("userId", GlobalValues.userLoginId!!))
        }
        if (!TextUtils.isEmpty(GlobalValues.userLoginToken)) {
            params.add(BaseNameValue("userToken", GlobalValues.userLoginToken!!))
        }
    }

    /**
     *将子类的参数转化为list
     */
    fun parseParamToList(): ArrayList<BaseNameValue> {
        // Only fields declared by the runtime subclass are read, not inherited ones. The JVM gives
        // them no fixed order, so the pairs may come out in any order.
        val fields: Array<Field> = this::class.java.declaredFields
        val list = ArrayList<BaseNameValue>()
        for (field in fields) {
            try {
                field.isAccessible = true
                val paramName = field.name
                val any = field.get(this)
                // Null fields are skipped, so an unset optional value sends nothing. Empty strings
                // are still kept at this stage.
                if (any !=null){
                    val paramValue = any.toString()
                    list.add(BaseNameValue(paramName, paramValue))
                }
            }catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Login pairs come after the subclass fields and are added only when the stored value is
        // non-empty.
        setToken(list)
        return list
    }


}
