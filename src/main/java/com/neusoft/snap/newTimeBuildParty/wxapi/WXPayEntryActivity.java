/*
 * Receives WeChat pay results: onCreate and onNewIntent both hand the incoming intent to the
 * IWXAPI kept in wxApi, and the SDK then calls onResp. For a response of type 5, onResp broadcasts
 * the error code and prepay id as a JSON string through UIEventManager, then toasts a paid,
 * cancelled or failed message. Any response closes the activity, and the title bar's left area and
 * the back button close it by hand.
 */
package com.neusoft.snap.newTimeBuildParty.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.utils.ConfigUtils;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.utils.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    TextView backTextView;

    /**
     * Created in onCreate and reused by onNewIntent, so onNewIntent relies on onCreate having run
     * first.
     */
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay_entry);

        wxApi = WXAPIFactory.createWXAPI(this, ConfigUtils.getString(this, "WECHAT_KEY"), false);
        wxApi.handleIntent(getIntent(), this);

        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.wxpay_back_title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WXPayEntryActivity.this.finish();
            }
        });
        backTextView = (TextView) findViewById(R.id.wxpay_back_txt);

        findViewById(R.id.wxpay_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WXPayEntryActivity.this.finish();
            }
        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the intent being handled, so later reads see this one
        // rather than the launch intent.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        int type = resp.getType();
        // Responses of any other type skip the broadcast and toast but still reach finish() below.
        if (5 == type) {
            try {
                UIEvent uiEvent = new UIEvent();
                uiEvent.setType(UIEventType.WechatPayCallback);
                JSONObject jsonObject = new JSONObject();
                // Listeners read the payload as a string under "wechat_result": a JSON object with
                // keys errCode and prepayId.
                jsonObject.put("errCode", resp.errCode);
                jsonObject.put("prepayId", ((PayResp) resp).prepayId);
                uiEvent.putData("wechat_result", jsonObject.toString());
                UIEventManager.getInstance().broadcast(uiEvent);

                String result;
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    result = "已支付";
                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    result = "取消支付";
                } else {
                    result = "支付失败";
                }
                ToastUtils.showToastOnUiThread(this, result);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        finish();
        // Zero for both animations closes the screen with no transition.
        overridePendingTransition(0, 0);
    }
}
