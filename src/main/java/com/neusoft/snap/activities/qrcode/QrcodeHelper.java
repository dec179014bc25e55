package com.neusoft.snap.activities.qrcode;

import android.content.Context;

import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.utils.IntentUtils;

/**
 * 二维码内容处理: 网址用 H5 页面打开, 其余按名片/群名片处理
 */
public class QrcodeHelper {

    public static void handleQrResult(Context context, String qrContent) {
        if (qrContent == null) {
            return;
        }
        if (qrContent.startsWith("http://") || qrContent.startsWith("https://")) {
            H5AppActivity.gotoActivity(context, qrContent, "");
        } else {
            IntentUtils.handleQrCodeResult(context, qrContent);
        }
    }
}
