/*
 * Receives callbacks from the WeChat SDK. When started with a "wx_token_key" extra, it passes its
 * intent to an IWXAPI built from the configured WECHAT_KEY, which calls onReq or onResp on this
 * activity; both callbacks close it, and onResp first toasts the result of the send.
 */
package com.neusoft.snap.newTimeBuildParty.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.neusoft.libuicustom.utils.ConfigUtils;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.utils.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);
        Intent intent = getIntent();
        // Without the extra there is nothing for the SDK to handle, so the empty screen closes at
        // once; the API object is built per launch and not kept.
        if (intent != null && intent.hasExtra("wx_token_key")) {
            IWXAPI api = WXAPIFactory.createWXAPI(this, ConfigUtils.getString(this, "WECHAT_KEY"), false);
            api.handleIntent(getIntent(), this);
        } else {
            finish();
        }
    }

    /**
     * 接收微信的请求，直接关闭页面。
     */
    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    /**
     * onResp提示发送或分享到微信的结果
     */
    @Override
    public void onResp(BaseResp resp) {
        String result;
        // Only success, user cancel and auth denied get their own message; any other error code
        // gets the default text.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = "发送成功";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "发送取消";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "发送被拒绝";
                break;
            default:
                result = "发送返回";
                break;
        }
        ToastUtils.showToastOnUiThread(this, result);
        finish();
    }
}
