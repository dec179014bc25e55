/*
 * Shows a QR code for signing in to one meeting and lets the user save it to the device. onCreate
 * binds the views, attaches listeners, and then loadQrcode reads the "id" and "type" extras,
 * builds a small JSON text from them and renders it as a black QR bitmap. That bitmap is held in
 * qrcodeBitmap, which the long-press menu's save entry writes to storage, with a toast showing
 * either the save directory or a failure message. onDestroy detaches and recycles the bitmap, so
 * no code may use it after that.
 */
package com.neusoft.snap.meetinggroup;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.neusoft.libuicustom.ContextMenuDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.nmaf.im.ImCallback;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.config.AppConfig;
import com.neusoft.snap.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MeetingGroupQrcodeActivity extends NmafFragmentActivity {

    private SnapTitleBar titleBar;
    private ImageView qrcodeImageView;
    /**
     * Shared by loadQrcode, which creates it, saveQrcode, which writes it, and onDestroy, which
     * recycles it and sets it to null.
     */
    private Bitmap qrcodeBitmap;
    private String meetingId;
    private String meetingType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_group_qrcode);
        // Views must be bound first, because initListeners and loadQrcode dereference titleBar and
        // qrcodeImageView.
        initViews();
        initListeners();
        loadQrcode();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        titleBar = (SnapTitleBar) findViewById(R.id.meeting_sign_qrcode_title_bar);
        qrcodeImageView = (ImageView) findViewById(R.id.meeting_sign_qrcode_iv);
    }

    /**
     * 初始化监听
     */
    private void initListeners() {
        // 标题栏返回
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        // 二维码图片长按操作
        qrcodeImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The menu holds a save entry and a cancel entry; cancel has a null listener, so
                // it only closes the menu.
                final List<ContextMenuDialog.MenuItem2> items = new ArrayList<>();
                // 保存图片到手机
                items.add(new ContextMenuDialog.MenuItem2(getString(R.string.image_operate_save),
                        new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                saveQrcode();
                            }
                        }
                ));

                // 取消
                items.add(new ContextMenuDialog.MenuItem2(getString(R.string.cancel_button), null));

                if (items.size() > 0) {
                    ContextMenuDialog contextMenu = new ContextMenuDialog(MeetingGroupQrcodeActivity.this.getActivity());
                    for (ContextMenuDialog.MenuItem2 item : items) {
                        contextMenu.addItem(item);
                    }

                    // Rows are laid out after all items are added and before the dialog is shown.
                    contextMenu.layoutRows();
                    contextMenu.show();
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }

    /**
     * 保存图片到手机
     */
    private void saveQrcode() {
        // With no bitmap, for example after onDestroy has set it to null, saving does nothing and
        // no toast is shown.
        if (qrcodeBitmap != null) {
            ImageUtils.saveBitmapAndNotify(getActivity(), qrcodeBitmap, new ImCallback() {

                @Override
                public void onSuccess(Object o) {
                    // The toast shows the save directory, not the file name, and uses the
                    // application context rather than this activity.
                    String saveDir = AppConfig.getImageSaveDir().getAbsolutePath();
                    ToastUtils.showToastOnUiThread(SnapApplication.appContext,
                            String.format(getString(R.string.qrcode_save_picture_path), saveDir));
                }

                @Override
                public void onFailure(int errorType, String errorMsg) {
                    ToastUtils.showToastOnUiThread(SnapApplication.appContext,
                            getString(R.string.qrcode_save_picture_failed));
                }
            });
        }
    }

    /**
     * 加载二维码
     */
    private void loadQrcode() {
        // A missing extra gives null, which string concatenation in buildQrcodeJson writes as the
        // text null.
        meetingId = getIntent().getStringExtra("id");
        meetingType = getIntent().getStringExtra("type");
        String qrcodeJson = buildQrcodeJson();
        qrcodeBitmap = ImageUtils.createQrCodeBitmap(qrcodeJson, getResources().getColor(R.color.black));
        qrcodeImageView.setImageBitmap(qrcodeBitmap);
    }

    /**
     * 构造二维码json
     */
    private String buildQrcodeJson() {
        // For id "42" and type "1" the result is
        // {"djpt_meetings_sign":{"meetingId":"42","meetingType":"1"}}. Values are inserted between
        // quotes exactly as they are.
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        {
            final String KEY_FIRST_LEVEL = "djpt_meetings_sign";
            sb.append("\"").append(KEY_FIRST_LEVEL).append("\":");
            sb.append("{");
            final String KEY_MEETING_ID = "meetingId";
            sb.append("\"" + KEY_MEETING_ID + "\":\"" + meetingId + "\",");
            final String KEY_MEETING_TYPE = "meetingType";
            sb.append("\"" + KEY_MEETING_TYPE + "\":\"" + meetingType + "\"");
            sb.append("}");
        }
        sb.append("}");
        return sb.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The image is cleared before the bitmap is recycled, so the view is not left drawing a
        // recycled bitmap.
        if (qrcodeImageView != null) {
            qrcodeImageView.setImageBitmap(null);
            qrcodeImageView = null;
        }
        if (qrcodeBitmap != null) {
            qrcodeBitmap.recycle();
            qrcodeBitmap = null;
        }
    }
}
