/*
 * STS credential set with its expiry, parsed from the server and cached.
 */
package com.example.yizhihui.utils;

import java.util.Date;

public class AliyunOssTempKeyEntity {
    public String accessKeyId;
    public String accessKeySecret;
    public String securityToken;
    public Date expiration;
}
