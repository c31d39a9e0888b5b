/*
 * Holds one system message: id, title, creation time and content.
 */
package com.example.yizhihui.bean

class SystemInfoBean(var id:String,var title:String,var createtime:String,var content:String) {
}
