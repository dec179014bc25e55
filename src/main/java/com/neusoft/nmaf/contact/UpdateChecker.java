/*
 * Asks the server for the latest app version, sending the current version and device details, then
 * either hands the result to an UpdateCallback or shows an update dialog itself. A mandatory
 * update ("1") uses one reused message dialog and an optional one ("0") a fresh confirm dialog
 * that a stored time can suppress; both start downloadApk from their OK button. downloadApk builds
 * one FileDownloader per checker and, on success, installApk opens the package installer. The
 * activity passed to the constructor supplies strings, the UI thread and the context along the
 * way.
 */
package com.neusoft.nmaf.contact;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.MessageDialog;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.UserPreferences;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 网络升级检测<br/>
 */
public class UpdateChecker {

    /**
     * Created on the first mandatory prompt and then reused, so later prompts show the same dialog
     * instead of stacking new ones.
     */
    MessageDialog updateDialog = null;

    public Activity getActivity() {
        return activity;
    }

    Activity activity;

    /**
     * Built on the first download and kept for the checker's lifetime, together with the URL of
     * that first request.
     */
    FileDownloader downloader;

    public UpdateChecker(Activity activity) {
        this.activity = activity;
    }

    /***
     * 检查更新
     *
     * @param isShowTips 是否显示状态信息
     */
    public void checkUpdate(boolean isShowTips) {
        // Passes no callback, so a found update goes to runUpdateAction; isShowTips ends up as
        // uncForce in showUpdateDialog, so true lets the stored time suppress the optional dialog.
        requestUpdate(false, null, isShowTips);
    }

    /**
     * 请求升级<br/>
     * (1) 当前版本<br/>
     * (2) 当前设备类型<br/>
     *
     * @param showTips 是否显示
     */
    public void requestUpdate(final boolean showTips, final UpdateCallback callback, final boolean isShowTips) {
        // onStart fires before the request is even built; onFinish is forwarded from the response
        // handler.
        if (callback != null)
            callback.onStart();
        RequestParams params = new RequestParams();
        params.put("currentVersion", SnapUtils.getAppVersionName(getActivity()));// 当前版本
        params.put("deviceType", SnapUtils.getPlatformName());// 当前设备类型
        params.put("osVersion", SnapUtils.getOsVersion());// 当前设备系统版本
        params.put("mobileMode", SnapUtils.getDeviceModel());// 当前设备型号
        params.put("userId", UserProfileManager.getInstance().getUserId());
        params.put("tenantId", "djpt");
        // 请求升级信息
        RequestHelper.getFromServer("version/lastest", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.d("snap_im", response + "");

                boolean isUpdate = true;
                try {
                    JSONObject version = JsonUtils.getJSONObject(response, "version");
                    if (version != null) {
                        String downloadUrl = JsonUtils.getString(version, "downloadUri");
                        String versionNum = JsonUtils.getString(version, "versionNum");
                        String updateDesc = JsonUtils.getString(version, "updateInfo");
                        String mustUpdate = JsonUtils.getString(version, "updateType");
                        // 如果没有下载链接，则认为是没有新版本
                        if (CommonUtils.isBlank(downloadUrl)) {
                            isUpdate = false;
                        } else {
                            // content starts empty, so it is always replaced by the default text
                            // formatted with versionNum; a non-blank updateInfo is appended on a
                            // new line.
                            String content = "";
                            if (CommonUtils.isBlank(content)) {
                                content = getActivity().getString(R.string.soft_update_default, versionNum);
                            }
                            if (!CommonUtils.isBlank(updateDesc)) {
                                content += "\n" + updateDesc;
                            }
                            // A callback takes over completely: with one supplied, no dialog is
                            // shown here and isShowTips is passed as its isToastFlag.
                            if (callback != null) {
                                callback.onUpdateAvailable(content, versionNum, downloadUrl, mustUpdate, isShowTips);
                            } else {
                                runUpdateAction(content, downloadUrl, showTips, mustUpdate, isShowTips);
                            }
                        }
                    } else {
                        isUpdate = false;
                    }
                    // 当前无新版本
                    if (!isUpdate && callback != null) {
                        callback.onNoUpdate();
                    }
                } catch (Exception e) {
                    // 在意料之外的异常
                    e.printStackTrace();
                    // Any exception while reading the response reaches the callback as onError;
                    // without a callback it is only printed.
                    if (callback != null)
                        callback.onError();
                }

            }

            @Override
            public void onFailure(Throwable e, String error) {
                // 出错
                if (callback != null)
                    callback.onError();
            }

            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });

    }

    /**
     * 执行更新操作
     *
     * @param content       更新内容
     * @param downloadUrl   下载路径
     * @param isShowTips    是否显示信息
     * @param is_must_flag  是否强制更新:0/1
     * @param isShowDialog 是否显示对话框
     */
    public void runUpdateAction(final String content, final String downloadUrl, final boolean isShowTips,
                                   final String is_must_flag, final boolean isShowDialog) {
        // runOnUiThread runs the dialog code at once when already on the UI thread and posts it
        // otherwise, since dialogs must be built there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // "1" means mandatory and "0" optional; null or any other value shows nothing. The
                // constant-first equals avoids a NullPointerException on null.
                if ("1".equals(is_must_flag)) {
                    showMandatoryDialog(content, downloadUrl);
                } else if ("0".equals(is_must_flag)) {
                    showUpdateDialog(content, downloadUrl, isShowDialog);
                }
            }
        });
    }

    /**
     * 显示可选升级对话框
     *
     * @param content      内容信息
     * @param downloadLink 下载链接
     * @param uncForce     1:是否非强制升级
     */
    private void showUpdateDialog(final String content, final String downloadLink, boolean uncForce) {
        // An optional prompt is skipped only when uncForce is true and the stored time lies after
        // the current clock.
        if (UserPreferences.getInstance().getUnforceUpdateLastTime() > System.currentTimeMillis() && uncForce) {
            return;
        }
        ConfirmDialog dialogX = new ConfirmDialog(getActivity());
        dialogX.setTitle(R.string.soft_update_title);
        dialogX.setMessage(content);
        dialogX.setCancelable(false);
        dialogX.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 执行升级操作
                downloadApk(downloadLink);
            }
        });
        dialogX.show();
        // The show time is stored only for throttled prompts, so an unthrottled one neither reads
        // nor updates it.
        if (uncForce) {
            UserPreferences.getInstance().setUnforceUpdateLastTime(System.currentTimeMillis());
        }
    }

    /**
     * 显示强制升级窗口
     *
     * @param content      更新内容
     * @param downloadLink 下载链接
     */
    private void showMandatoryDialog(final String content, final String downloadLink) {
        // Title and content are set only when the dialog is first built, so a later call keeps the
        // first content while its OK button downloads the newest link.
        if (updateDialog == null) {// 防止重复更新提示界面
            updateDialog = new MessageDialog(getActivity());
            updateDialog.setTitle(R.string.soft_update_title);
            updateDialog.setContent(content);
            updateDialog.setCancelable(false);
        }
        updateDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 执行升级操作
                downloadApk(downloadLink);
            }
        });
        updateDialog.show();
    }

    /**
     * 下载文件
     *
     * @param url 文件URL
     */
    private void downloadApk(String url) {
        if (downloader == null) {
            // The loading flag is raised before the download and cleared in both onError and
            // onSuccess.
            UserProfileManager.getInstance().setUpdateLoadingFlag(true);
            DownloadRequest request = new DownloadRequest<File>() {
                @Override
                public void onError(Exception e) {
                    UserProfileManager.getInstance().setUpdateLoadingFlag(false);
                    ToastUtils.showToastOnUiThread(getActivity(),
                            StringResources.getString(R.string.soft_update_download_error));
                }

                @Override
                public void onSuccess(File result) {
                    UserProfileManager.getInstance().setUpdateLoadingFlag(false);
                    installApk(result);
                }
            };
            request.setActivity(getActivity());
            request.setSaveDir(SnapUtils.getApkDirectory());
            // Saves into the APK directory under the app name plus ".apk", so every download uses
            // the same file name.
            request.setFileName(com.neusoft.snap.utils.CommonUtils.getAppName(activity) + ".apk");
            request.setParams(new HashMap<String, String>());
            request.setUrl(url);
            request.setTitle(getActivity().getString(R.string.soft_update_title_download));
            downloader = new FileDownloader(request);
        }
        // startDownload runs on every call, including repeats that reuse the existing downloader.
        downloader.startDownload();
    }

    /**
     * 安装应用程序
     *
     * @param apkFile 安装包文件
     */
    public void installApk(File apkFile) {
        // A missing file returns silently with no message.
        if (!apkFile.exists()) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            i.setDataAndType(FileUtils.getUriForFile(getActivity(), apkFile), "application/vnd.android.package-archive");
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            i.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
        }
        getActivity().startActivity(i);
    }

    /**
     * 检查更新回调
     *
     */
    public interface UpdateCallback {

        /**
         * 开始时调用
         */
        void onStart();

        /**
         * 没有更新
         */
        void onNoUpdate();

        /**
         * 存在更新
         *
         * @param newContent   更新内容
         * @param versionId    版本号
         * @param downloadLink 下载链接
         * @param is_must_flag 是否强制更新:0/1
         * @param isToastFlag  是否显示提示
         */
        void onUpdateAvailable(String newContent, String versionId, String downloadLink, String is_must_flag,
                               boolean isToastFlag);

        /**
         * 请求失败
         */
        void onError();

        /**
         * 结束时调用
         */
        void onFinish();
    }
}
