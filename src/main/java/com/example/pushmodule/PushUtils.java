/*
 * Keeps the push registration id and vendor type in public static fields; the getters return
 * whatever was last assigned.
 */
package com.example.pushmodule;

/**
 * 推送模块: 保存推送服务返回的注册id及推送厂商类型(2 = 华为 HMS, -1 = 未注册)
 */
public class PushUtils {

    public static String registerId = "";

    public static int registerType = -1;

    public static String getRegisterId() {
        return registerId;
    }

    public static int getRegisterType() {
        return registerType;
    }
}
