/*
 * Login token and user id, read back from MyCache under the USER_INFO key by getFromCache.
 */
package com.example.yizhihui.entity;

import android.content.Context;

import com.example.yizhihui.utils.MyCache;

/**
 * 登录用户信息, 缓存在 MyCache 的 user_info 中
 */
public class UserLoginEntity {
    public String token;
    public User user;

    public static class User {
        public String id;
    }

    public static UserLoginEntity getFromCache(Context context) {
        return MyCache.load(context, MyCache.ConstantKey.USER_INFO, UserLoginEntity.class);
    }
}
