/*
 * Bridges a WebView's JavaScript to native features. Page script calls the @JavascriptInterface
 * methods, and results go back through callJavascript, which posts a call to a named global JS
 * function onto the WebView's thread. The constructor registers the bridge with UIEventManager, so
 * WeChat pay results broadcast as UI events reach handleWeChatPay. Several entry points first send
 * the page an empty "_callback" call and then do their work: token exchange, opening a chat,
 * showing a share dialog, broadcasting return-home or close events, and starting WeChat or Alipay
 * payments.
 */
package com.neusoft.snap.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.neusoft.libuicustom.utils.ConfigUtils;
import com.neusoft.libuicustom.share.ShareContent;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventDispatcher;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.snap.reponse.JSIMResponse;
import com.neusoft.snap.reponse.JSShareResponse;
import com.neusoft.snap.utils.FileSizeUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.TokenUtils;
import com.neusoft.snap.views.ShareDialogFragment;
import com.neusoft.snap.vo.AttachDownloadVO;
import com.neusoft.snap.vo.WeChatOrderVO;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SnapJsBridge {
    /**
     * Sharing and Alipay cast this to Activity, and the payment loading indicator casts it to
     * NmafFragmentActivity, so those paths need a context of that type.
     */
    private Context context;
    private WebView webView;
    /**
     * Created on the first share and reused afterwards, so later shares only replace its content.
     */
    private ShareDialogFragment shareDialog;

    public SnapJsBridge(Context context, WebView webView){
        this.context = context;
        this.webView = webView;
        // Registration happens only if the manager can dispatch to this class. The dispatcher
        // supplies the event types this object handles, so broadcasts such as the WeChat pay
        // result are routed back to this instance.
        if (UIEventManager.getInstance().canHandleUIEvent(this.getClass())) {
            UIEventDispatcher dispatcher = new UIEventDispatcher(this);
            UIEventManager.getInstance().register(dispatcher.getEventTypes(), dispatcher);
        }
    }

    /**
     * 解析附件下载参数
     */
    @JavascriptInterface
    public void gotoDownload(final String data) {
        // Empty data is ignored before any JSON parsing is attempted.
        if (!TextUtils.isEmpty(data)) {
            AttachDownloadVO vo = JsonUtils.fromJson(data, AttachDownloadVO.class);
        }
    }

    /**
     * 登录
     */
    @JavascriptInterface
    public void snap_jsdk_login(String data){
        // The page is acknowledged right away, before the token request finishes. The token itself
        // arrives later through snap_jsdk_sendToken.
        callJavascript("snap_jsdk_login_callback", "");
        // With a login key a signed token is requested; otherwise the user is sent back to the
        // login screen.
        if (ImHelper.isLoginKey()) {
            TokenUtils.requestSignedToken(new TokenUtils.TokenCallback() {

                @Override
                public void onStart() {
                }

                @Override
                public void onGetTokenSuccess(String token) {
                    JsonObject json = new JsonObject();
                    json.addProperty("token", token);
                    callJavascript("snap_jsdk_sendToken", json.toString());
                }

                @Override
                public void onGetTokenFailed(String error) {
                    // A failure still answers the page with an empty token, so script waiting on
                    // snap_jsdk_sendToken gets a reply in both outcomes.
                    JsonObject json = new JsonObject();
                    json.addProperty("token", "");
                    callJavascript("snap_jsdk_sendToken", json.toString());
                }
            });
        } else {
            if(context != null){
                ContactHelper.logoutToLogin(context);
            }
        }
    }

    /**
     * 跳转单聊
     */
    @JavascriptInterface
    public void snap_jsdk_im(String id) {
        if (TextUtils.isEmpty(id)){
            return;
        }

        // The argument is JSON rather than a bare id. Parsing yields the target user's id and
        // display name, and an unparsable payload returns silently.
        JSIMResponse data = JsonUtils.fromJson(id, JSIMResponse.class);
        if(data == null){
            return;
        }

        String userId = data.getid();
        String name = data.getName();

        ContactHelper.ChatTarget target = new ContactHelper.ChatTarget();
        target.setUserId(userId);
        target.setName(name);
        // The avatar URL is derived from the user id rather than taken from the page.
        target.setAvatarUrl(ImUrls.getSmallAvatarUrl(userId));
        ContactHelper.openUserChatWithDraft(context, target);
    }

    @JavascriptInterface
    public void snap_jsdk_share(String data) {
        if (TextUtils.isEmpty(data)){
            return;
        }

        JSShareResponse response = JsonUtils.fromJson(data, JSShareResponse.class);
        if(response == null){
            return;
        }

        if (shareDialog == null) {
            shareDialog = new ShareDialogFragment();
        }
        shareDialog.setHideForward(false);
        shareDialog.setShareInfo(buildShareData(response));
        // The dialog is shown on the UI thread through the WebView, and the cast requires context
        // to be an Activity.
        webView.post(new Runnable() {
            @Override
            public void run() {
                shareDialog.show(((Activity) context).getFragmentManager(), "share");
            }
        });
        // This acknowledgement is posted after the show runnable on the same thread, so the page
        // hears back only after the dialog has been requested.
        callJavascript("snap_jsdk_share_callback", "");
    }

    /**
     * Copies the four fields the share dialog uses: title, brief, url and avatar.
     */
    private ShareContent buildShareData(JSShareResponse response) {
        ShareContent content = new ShareContent();
        content.title = response.getTitle();
        content.brief = response.getBrief();
        content.url = response.getUrl();
        content.avatar = response.getAvatar();
        return content;
    }

    /**
     * 获取token
     */
    @JavascriptInterface
    public void snap_jsdk_getToken(String data){
        callJavascript("snap_jsdk_getToken_callback", "");
        // Only the logged-out case sends a token here, and it is empty. When logged in, this
        // method sends only the acknowledgement above.
        if (!ImHelper.isLoginKey()){
            JsonObject json = new JsonObject();
            json.addProperty("token", "");
            callJavascript("snap_jsdk_sendToken", json.toString());
        }
    }

    /** 返回主页事件中携带的数据键 */
    private static final String H5_RETURN_HOME = "return_home";

    /**
     * 小程序页面点击跳转到主页面
     */
    @JavascriptInterface
    public void snap_jsdk_retuenHome(final String returnHome) {
        callJavascript("snap_jsdk_retuenHome_callback", "");
        // The broadcast is posted to the UI thread. Listeners for H5ReturnHome read the page's
        // argument under the "return_home" key.
        webView.post(new Runnable() {
            @Override
            public void run() {
                UIEvent uiEvent = new UIEvent();
                uiEvent.setType(UIEventType.H5ReturnHome);
                uiEvent.putData(H5_RETURN_HOME, returnHome);
                UIEventManager.getInstance().broadcast(uiEvent);
            }
        });
    }

    /**
     * 点击关闭页面
     */
    @JavascriptInterface
    public void snap_jsdk_close(String returnHome) {
        callJavascript("snap_jsdk_close_callback", "");
        // The close event is broadcast from the UI thread and carries no data.
        webView.post(new Runnable() {
            @Override
            public void run() {
                UIEvent uiEvent = new UIEvent();
                uiEvent.setType(UIEventType.H5ClosePage);
                UIEventManager.getInstance().broadcast(uiEvent);
            }
        });
    }

    @JavascriptInterface
    public void wechatPay(String data) {
        // Fetches the prepay order. On success it builds and signs a PayReq and hands it to the
        // WeChat SDK, whose result comes back later as a WechatPayCallback UI event.
        RequestHelper.getRaw(ImUrls.getWechatOrderUrl(), new JsonResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                ((NmafFragmentActivity) context).showLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                ((NmafFragmentActivity) context).hideLoading();
                // vo is null when the body cannot be parsed. In that case nothing is shown and the
                // page gets no callback.
                WeChatOrderVO vo = JsonUtils.fromJson(response.toString(), WeChatOrderVO.class);
                if (vo != null) {
                    if (TextUtils.equals("0", vo.getCode())) {
                        IWXAPI api =  WXAPIFactory.createWXAPI(context, null);
                        api.registerApp(ConfigUtils.getString(context,"WECHAT_KEY"));
                        PayReq payReq = new PayReq();
                        payReq.appId = vo.getAppId();
                        payReq.partnerId = vo.getPartnerId();
                        payReq.prepayId = vo.getPrepayId();
                        payReq.nonceStr = vo.getNonceStr();
                        // The timestamp is generated locally in whole seconds rather than taken
                        // from the order.
                        payReq.timeStamp = String.valueOf(currentTimeSeconds());
                        payReq.packageValue = "Sign=WXPay";
                        // The pairs are added in ascending key order (appid, noncestr, package,
                        // partnerid, prepayid, timestamp). buildSign concatenates them in exactly
                        // this list order.
                        List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
                        params.add(new BasicNameValuePair("appid", payReq.appId));
                        params.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
                        params.add(new BasicNameValuePair("package", payReq.packageValue));
                        params.add(new BasicNameValuePair("partnerid", payReq.partnerId));
                        params.add(new BasicNameValuePair("prepayid", payReq.prepayId));
                        params.add(new BasicNameValuePair("timestamp", payReq.timeStamp));
                        payReq.sign = buildSign(params);
                        api.sendReq(payReq);
                    } else {
                        // A non-zero code shows the server's message as a toast instead of
                        // starting payment.
                        ToastUtils.showToastOnUiThread(context, vo.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                ((NmafFragmentActivity) context).hideLoading();
                ToastUtils.showToastOnUiThread(context, context.getString(R.string.network_error));
            }
        });
    }

    /**
     * Drops the last three digits of the millisecond time as text, e.g. 1234567890123 becomes
     * 1234567890. For non-negative times this equals millis / 1000.
     */
    private long currentTimeSeconds() {
        long time = System.currentTimeMillis();
        String millisText = String.valueOf(time);
        String secondsText = String.valueOf(millisText.substring(0, millisText.length() - 3));
        return Long.valueOf(secondsText).longValue();
    }

    /**
     * Joins the pairs as name=value& in list order, appends "key=" and the API key, hashes the
     * string with FileSizeUtils.generateSign and uppercases the result. For example, appid=a and
     * noncestr=n give "appid=a&noncestr=n&key=" followed by the key.
     */
    private String buildSign(List<BasicNameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");

        sb.append("YOUR_WECHAT_PAY_API_KEY");

        String appSign = FileSizeUtils.generateSign(sb.toString()).toUpperCase();
        return appSign;
    }


    /**
     * 接收微信支付回调
     */
    @UIEventHandler(UIEventType.WechatPayCallback)
    public void handleWeChatPay(UIEvent event) {
        // Forwards the value stored under "wechat_result" to the page. String.valueOf turns a
        // missing value into the text null, so the page receives the JavaScript null literal.
        callJavascript("snap_jsdk_wechat_pay_callback",
                String.valueOf(event.getData("wechat_result")));
    }

    @JavascriptInterface
    public void aliPay(String data) {
        // Alipay order flow: the server reply must contain an orderString, which PayTask.payV2
        // consumes.
        RequestHelper.getHandle(ImUrls.getAliOrderUrl(), null, new JsonResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                ((NmafFragmentActivity) context).showLoading();
            }

            @Override
            public void onSuccess(final JSONObject response) {
                ((NmafFragmentActivity) context).hideLoading();
                // payV2 blocks until the payment completes, so it runs on a new thread.
                // callJavascript posts the result back to the WebView thread.
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        try {
                            PayTask alipay = new PayTask((Activity) context);
                            Map<String, String> result = alipay.payV2(response.getString("orderString"), true);
                            // The result map's toString text becomes the argument of the callback
                            // call.
                            callJavascript("snap_jsdk_ali_pay_callback", result.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callJavascript("snap_jsdk_ali_pay_callback", "");
                        }
                    }
                };

                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                ((NmafFragmentActivity) context).hideLoading();
                ToastUtils.showToastOnUiThread(context, context.getString(R.string.network_error));
            }
        });
    }

    /**
     * arg is inserted verbatim between the parentheses, so callers must pass a JavaScript
     * expression or nothing. For example, ("f", "") runs f(), and ("f", "{\"token\":\"t\"}") runs
     * f({"token":"t"}).
     */
    public void callJavascript(final String methodName, final String arg) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                final String call = "javascript:" + methodName + "(" + arg + ")";
                // On API 19 and later the script is evaluated without the javascript: prefix.
                // Older versions load it as a javascript: URL.
                if (Build.VERSION.SDK_INT >= 19) {
                    webView.evaluateJavascript(call.substring("javascript:".length()), null);
                } else {
                    webView.loadUrl(call);
                }
            }
        });
    }
}
