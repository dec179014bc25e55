/*
 * Routes scanned QR text by its content. http and https links open in the H5 page, and text
 * containing the quoted marker "djpt_meetings_sign" goes to meeting sign-in. Everything else goes
 * to IntentUtils as a card. A null input does nothing, and the checks run in order, so a link that
 * contains the marker still opens as a link.
 */
package com.neusoft.snap.activities.qrcode;

import android.content.Context;

import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.utils.IntentUtils;
import com.neusoft.snap.utils.MeetingSignUtils;

/**
 * 二维码内容处理: 网址用 H5 页面打开, 会议签到码交给 MeetingSignUtils 签到, 其余按名片/群名片处理
 */
public class QrcodeHelper {

    public static void handleQrResult(Context context, String qrContent) {
        if (qrContent == null) {
            return;
        }
        if (qrContent.startsWith("http://") || qrContent.startsWith("https://")) {
            H5AppActivity.gotoActivity(context, qrContent, "");
        } else if (qrContent.contains("\"djpt_meetings_sign\"")) {
            MeetingSignUtils.handleSignPayload(qrContent, new MeetingSignUtils.SignCallback() {
                @Override
                public void onDone() {
                }
            });
        } else {
            IntentUtils.handleQrCodeResult(context, qrContent);
        }
    }
}
