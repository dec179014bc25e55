/*
 * Starts in-app and system screens from helper calls. handleQrCodeResult checks a scanned string
 * against the current tenant, then routes it to a contact card or a group-join screen, or shows an
 * error toast. The other methods each build one Intent: view a file, capture a photo into a given
 * file, show the app list, add to the gallery, open the online disk root or start a fresh splash
 * task.
 */
package com.neusoft.snap.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import com.neusoft.nmaf.contact.FileUtils;
import com.neusoft.libuicustom.utils.MimeTypeUtils;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.PanManager;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.SplashActivity;
import com.neusoft.snap.activities.im.ApplyGroupActivity;
import com.neusoft.snap.activities.onlinedisk.OnlineDiskActivity;
import com.neusoft.snap.contact.contactinfo.ContactDetailInfoActivity;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Intent跳转处理工具类
 */
public class IntentUtils {

    /**
     * 扫描二维码处理
     * @param qrContent
     */
    public static void handleQrCodeResult(Context context, String qrContent) {
        // Codes from another tenant are rejected first, because qrContent must end with the tenant
        // id. A null qrContent throws here.
        if (!qrContent.endsWith(UserPreferences.getInstance().getTenantId())) {
            ToastUtils.showToastOnUiThread(context, context.getString(R.string.qrcode_not_same_tanent));
            return;
        }
        if(qrContent.contains(",")) {
            String[] qrs = qrContent.split("\\,");
            String head = qrs[0];
            // A QRCard code takes the user id from its second comma-separated field, so
            // "QRCard,u42,T1" opens the contact page for u42.
            if(TextUtils.equals(head, "QRCard")) {
                String userId = qrs[1];
                Intent intent = new Intent(context, ContactDetailInfoActivity.class);
                intent.putExtra("userId", userId);
                context.startActivity(intent);
                return;
            } else if(TextUtils.equals(head, "GroupQRCard")) {
                //名片应用消息
                try {
                    // The group payload is JSON that itself contains commas, so it is cut out by
                    // removing the prefix and the tenant suffix rather than read from the split.
                    // For example, GroupQRCard,{"groupId":"g1","groupType":"2"},T1 with tenant T1
                    // leaves only the JSON object.
                    qrContent = qrContent.replace("GroupQRCard,","");
                    //处理大平台屏蔽租户id二维码
                    if (qrContent.contains("," + UserPreferences.getInstance().getTenantId())) {
                        qrContent = qrContent.replace("," + UserPreferences.getInstance().getTenantId(), "");
                    }
                    JSONObject object = new JSONObject(qrContent);
                    String groupId = object.getString("groupId");
                    String groupType = object.getString("groupType");
                    Intent intent = new Intent(context, ApplyGroupActivity.class);
                    intent.putExtra("groupId", groupId);
                    intent.putExtra("GROUP_TYPE", groupType);
                    intent.putExtra("groupName", "");
                    context.startActivity(intent);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when there is no comma, the head is unrecognised, or the group JSON fails to
        // parse or lacks groupId or groupType.
        ToastUtils.showToastOnUiThread(context, context.getString(R.string.chat_qrcode_error_info));
    }

    /**
     * 调用系统打开文件
     *
     * @param context
     * @param f
     */
    public static void openFile(Context context, File f) {
        Intent intent = new Intent();
        // NEW_TASK allows a non-Activity context. If no app handles the MIME type, the
        // ActivityNotFoundException from startActivity is not caught here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //设置intent的Action属性
        intent.setAction(Intent.ACTION_VIEW);
        //获取文件file的MIME类型
        String type = MimeTypeUtils.getMimeType(f.getName());
        //设置intent的data和Type属性。
        intent.setDataAndType(FileUtils.getUriForFile(context, f), type);

        // Lets the app that receives the intent read and write the URI produced by
        // FileUtils.getUriForFile.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        //跳转
        context.startActivity(intent);

    }

    /**
     * 打开拍照
     *
     * @param c
     */
    public static void takePhoto(Activity c, final File imgFile, int requestCode) {
        if (c == null || imgFile == null) {
            return;
        }

        try{
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The target path is saved before the camera is launched. With EXTRA_OUTPUT the camera
            // writes the full image to that URI instead of returning it in the result. Any failure
            // here is printed and swallowed.
            UserPreferences.getInstance().setChatCameraPicPath(imgFile.getPath());
            Uri imageUri = FileUtils.getUriForFile(c, imgFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            c.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    //打开app设置界面
    public static void openAppSettings(Context context) {
        // Opens the list of installed apps, not this app's own detail page.
        context.startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
    }

    /**
     * 将文件插入到系统图库
     *
     * @param file 图片
     */
    public static void insertImageToGallery(Context mContext, File file) throws FileNotFoundException {
        // 其次把文件插入到系统图库
        MediaStore.Images.Media.insertImage(SnapApplication.appContext.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
        // 最后通知图库更新
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    public static void openOnlineDisk(Activity activity) {
        //打开网盘
        Intent intentDisk = new Intent();
        intentDisk.putExtra(PanManager.currentPathIdKey, "0");
        intentDisk.putExtra(PanManager.currentPathNameKey, StringResources.getString(R.string.my_online_disk));
        intentDisk.setClass(activity, OnlineDiskActivity.class);
        activity.startActivity(intentDisk);
    }

    public static void restartToSplash(Context context) {
        Intent main = new Intent();
        // CLEAR_TASK removes every activity in the task before the splash screen starts, and it
        // only works together with NEW_TASK.
        main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        main.setClass(context, SplashActivity.class);
        context.startActivity(main);
    }
}
