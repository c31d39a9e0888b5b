/*
 * Read-only view of one provisioning outcome: success, BSSID and cancellation.
 */
package com.example.yizhihui.configgateway;

/**
 * 一次配网的结果: 是否成功、应答花盒的 BSSID、任务是否被取消
 */
public interface IEsptouchResult {
    boolean isSuc();

    String getBssid();

    boolean isCancelled();
}
