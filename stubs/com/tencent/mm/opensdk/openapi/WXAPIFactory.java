// Stands in for the WeChat open SDK's WXAPIFactory (com.tencent.mm.opensdk.openapi). The WeChat app itself is a
// plain stand-in here: it reports itself installed and keeps every request the app sends, in order, in SENT
// (a share or login request can be read back from it).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WXAPIFactory {
    public static final List<BaseReq> SENT = new CopyOnWriteArrayList<>();

    private WXAPIFactory() {}

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registered;

            @Override
            public boolean registerApp(String id) {
                registered = id;
                return true;
            }

            // like WeChat, a request is taken only from an app that registered its id
            @Override
            public boolean sendReq(BaseReq req) {
                if (registered == null || !registered.equals(appId)) return false;
                return SENT.add(req);
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }
        };
    }
}
