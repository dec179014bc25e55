// Stand-in for the WeChat open SDK factory: the device has no WeChat, so nothing is sent (a payment
// stays unpaid, a share is not made) and no intent carries a WeChat answer.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) { return true; }

            @Override
            public boolean isWXAppInstalled() { return false; }

            @Override
            public boolean sendReq(BaseReq req) { return false; }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) { return false; }
        };
    }
}
