/*
 * Asks the user to confirm or refuse a login on another client, identified by requestId and type.
 * handleLoginResult starts the screen only when the static showing flag is false; onCreate sets
 * the flag and onDestroy clears it. Confirm sends "1". Cancel, the title bar's left layout and the
 * back key all send "0". Each answer goes through answer, which posts to weblogin/confirm and
 * closes the screen without waiting for the reply.
 */
package com.neusoft.snap.activities.qrcode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.UserPreferences;

import org.json.JSONObject;

/**
 * 扫码登录确认: 用户确认或取消在电脑端(type)的登录请求
 */
public class QrcodeLoginResultActivity extends NmafFragmentActivity implements View.OnClickListener {

    /**
     * Static, so every instance and every caller of handleLoginResult shares it; it is true from
     * onCreate until onDestroy.
     */
    private static boolean showing;
    private String requestId;
    private String type;

    public static void start(Context context, String requestId, String type) {
        Intent intent = new Intent(context, QrcodeLoginResultActivity.class);
        // FLAG_ACTIVITY_NEW_TASK allows starting the screen from a context that is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("requestId", requestId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    public static void handleLoginResult(Context context, String requestId, String type) {
        if (!showing) {
            start(context, requestId, type);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showing = true;
        setContentView(R.layout.activity_qrcode_login_result);
        requestId = getIntent().getStringExtra("requestId");
        type = getIntent().getStringExtra("type");
        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(this);
        findViewById(R.id.qrcode_login_confirm).setOnClickListener(this);
        findViewById(R.id.qrcode_login_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click that is not the confirm button counts as a refusal, including the title
        // bar's left layout.
        if (v.getId() == R.id.qrcode_login_confirm) {
            answer("1");
        } else {
            answer("0");
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called here; answer sends the refusal and then finishes the screen itself.
        answer("0");
    }

    private void answer(final String confirm) {
        // The stored web login value is cleared before replying, whether the user confirms or
        // refuses.
        UserPreferences.getInstance().setWebLoginValue("");
        RequestParams params = new RequestParams();
        params.put("requestId", requestId);
        params.put("type", type);
        params.put("confirm", confirm);
        RequestHelper.postWithTenantParam(ImUrls.getMobileApiRoot() + "weblogin/confirm", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // Only a confirmation gives feedback. Code "0" shows the success string and any
                // other code shows the server's msg; a refusal stays silent.
                if ("1".equals(confirm)) {
                    ToastUtils.showToastOnUiThread(getActivity(), "0".equals(JsonUtils.getString(response, "code"))
                            ? getString(R.string.qrcode_login_success) : JsonUtils.getString(response, "msg"));
                }
            }
        });
        // The screen closes right after the request is queued, so the reply may arrive after it is
        // gone.
        finish();
    }

    @Override
    protected void onDestroy() {
        showing = false;
        super.onDestroy();
    }
}
