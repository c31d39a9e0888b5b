/*
 * Question entry with only an id and a title.
 */
package com.example.yizhihui.bean

//常见问题的数据类，详情页按id打开
class QuestionBean {
    var id: String? = null
    var title: String? = null
}
