/*
 * Callback invoked once for each newly accepted device answer.
 */
package com.example.yizhihui.configgateway;

/**
 * 配网过程中每收到一个花盒的应答就回调一次
 */
public interface IEsptouchListener {
    void onEsptouchResultAdded(IEsptouchResult result);
}
