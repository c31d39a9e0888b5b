/*
 * Immutable NameValue that returns the name and value fixed at construction.
 */
package com.example.yizhihui.httpUtils

class BaseNameValue(private val paramName: String, private val paramValue: String) : NameValue {
    override fun getName(): String = paramName
    override fun getValue(): String = paramValue
}
