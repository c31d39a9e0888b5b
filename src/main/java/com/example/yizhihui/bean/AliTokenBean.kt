/*
 * Holds temporary access credentials: key id, key secret and security token.
 */
package com.example.yizhihui.bean

//阿里云OSS临时授权的数据类
class AliTokenBean {
    var accessKeyId: String? = null
    var accessKeySecret: String? = null
    var securityToken: String? = null
}
