/*
 * Success and failure callback pair; AliyunOss passes tokens or error messages through it.
 */
package com.example.yizhihui.interfaces;

public interface IYesOrNoCallback {
    <T> void onYes(T t);

    <T> void onNo(T t);
}
