package com.example.yizhihui.configgateway;

import java.util.List;

/**
 * SmartConfig 配网任务
 */
public interface IEsptouchTask {
    /** 中断正在进行的配网 */
    void interrupt();

    /** true: 广播发送; false: 组播发送 */
    void setPackageBroadcast(boolean broadcast);

    void setEsptouchListener(IEsptouchListener listener);

    /**
     * 发送配网包直到收到 expectTaskResultCount 个花盒的应答、超时或被中断 (阻塞, 不可在主线程调用)
     * @param expectTaskResultCount 期望的花盒数, 小于 1 时等到超时为止
     */
    List<IEsptouchResult> executeForResults(int expectTaskResultCount);
}
