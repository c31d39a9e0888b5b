/*
 * Single-method callback; Alert.showLoading calls it with null after showing.
 */
package com.example.yizhihui.interfaces;

public interface ICallback {
    void execute(Object obj);
}
