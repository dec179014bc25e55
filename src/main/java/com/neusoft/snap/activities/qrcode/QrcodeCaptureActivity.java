/*
 * Lets the user pick an image from the gallery with the title bar's right button, then reads a QR
 * code from it. onActivityResult decodes the picked stream to a bitmap and the bitmap to QR
 * content. A failure at any step shows one error toast and keeps the screen open. If the screen
 * was started for a result, the text goes back to the caller as the "result" extra; otherwise
 * QrcodeHelper acts on it here. The screen closes after either outcome.
 */
package com.neusoft.snap.activities.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import java.io.InputStream;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.snap.utils.ToastUtils;

/**
 * 扫一扫: 从相册选择二维码图片识别, 识别结果以 "result" 返回; 不为结果打开时自己处理(签到、名片、网址)
 */
public class QrcodeCaptureActivity extends NmafFragmentActivity {

    /**
     * Request code of the gallery pick, checked again when the result comes back.
     */
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_capture);
        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests, cancelled picks and replies that carry no image URI.
        if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Object result = null;
        // try-with-resources closes the stream. Any exception, or a stream that does not decode to
        // a bitmap, leaves result null, which falls through to the error toast.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            result = bitmap == null ? null : ImageUtils.decodeQrCode(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == null) {
            ToastUtils.showToastRes(this, R.string.chat_qrcode_error_info);
            return;
        }
        // getCallingActivity is null when the screen was opened with startActivity rather than
        // startActivityForResult, so no one is waiting for the "result" extra.
        if (getCallingActivity() == null) {
            QrcodeHelper.handleQrResult(this, result.toString()); // opened as 扫一扫, not for a result
        } else {
            setResult(RESULT_OK, new Intent().putExtra("result", result.toString()));
        }
        finish();
    }
}
