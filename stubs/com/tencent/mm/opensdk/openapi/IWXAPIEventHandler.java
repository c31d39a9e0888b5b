// Stands in for the WeChat open SDK's IWXAPIEventHandler (com.tencent.mm.opensdk.openapi): where the app takes
// WeChat's answers that IWXAPI.handleIntent reads.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
