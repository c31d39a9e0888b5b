/*
 * Contract for a parameter name paired with its string value.
 */
package com.example.yizhihui.httpUtils

interface NameValue {
    fun getName(): String
    fun getValue(): String
}
