// Stands in for the WeChat open SDK's WXAPIFactory (com.tencent.mm.opensdk.openapi). The WeChat app itself is a
// plain stand-in here: it reports itself installed and keeps every request the app sends, in order, in SENT
// (a share or login request can be read back from it). It answers a share as WeChat does once the user is back:
// it starts the app's <package>.wxapi.WXEntryActivity, whose IWXAPI.handleIntent hands the answer on.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WXAPIFactory {
    public static final List<BaseReq> SENT = new CopyOnWriteArrayList<>();

    // the extra of the answer's intent that carries the answer's errCode
    private static final String ERR_CODE = "wx_resp_err_code";

    private WXAPIFactory() {}

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registered;

            @Override
            public boolean registerApp(String id) {
                registered = id;
                return true;
            }

            // like WeChat, a request is taken only from an app that registered its id; a share is answered as done
            @Override
            public boolean sendReq(BaseReq req) {
                if (registered == null || !registered.equals(appId)) return false;
                SENT.add(req);
                if (req instanceof SendMessageToWX.Req) {
                    context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                            .putExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra(ERR_CODE)) return false;
                SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
