/*
 * Singleton that sends web-page shares to WeChat. It is built on first use from the WECHAT_KEY
 * manifest meta-data, and the API is registered with that id. shareToWechat fills a page message
 * and optional thumbnail from ShareContent and sends it to a chat or to Moments.
 */
package com.neusoft.libuicustom.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.neusoft.libuicustom.utils.ConfigUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class ShareHelper {
    private static ShareHelper instance;
    private final IWXAPI api;

    private ShareHelper(Context context) {
        // ConfigUtils yields an empty string when the key is missing from the manifest.
        String appId = ConfigUtils.getString(context, "WECHAT_KEY");
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, false);
        api.registerApp(appId);
    }

    public static synchronized ShareHelper getInstance(Context context) {
        // Only the first caller's context is used; later contexts are ignored once the instance
        // exists.
        if (instance == null) instance = new ShareHelper(context);
        return instance;
    }

    /** session true: to a WeChat friend; false: to Moments. */
    public void shareToWechat(Activity activity, boolean session, ShareContent content) {
        WXWebpageObject page = new WXWebpageObject();
        // url wins over link when both are set; description likewise wins over brief.
        page.webpageUrl = content.url != null ? content.url : content.link;
        WXMediaMessage msg = new WXMediaMessage(page);
        msg.title = content.title;
        msg.description = content.description != null ? content.description : content.brief;
        // iconResId 0 means no thumbnail; otherwise the decoded resource is encoded as
        // full-quality PNG bytes.
        if (content.iconResId != 0) {
            Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), content.iconResId);
            if (bmp != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                msg.thumbData = out.toByteArray();
            }
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Tags the request with the current milliseconds so each send has its own transaction
        // string.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = session ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }
}
