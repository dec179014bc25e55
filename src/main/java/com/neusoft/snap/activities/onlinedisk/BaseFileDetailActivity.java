/*
 * Shared base for the online-disk file detail screens. It keeps the file's id, name, owner, size,
 * source disk and share state in protected fields, which a subclass fills before it calls
 * openPreview. openPreview asks the server, at the personal-disk root or the general root
 * depending on sourceType, how many preview pages the file has. It then builds one thumbnail URL
 * per page and hands the array to ImagePagerActivity, which opens on the first page. The local
 * preview folder under external storage is created on demand and deleted with its contents when
 * the activity is destroyed.
 */
package com.neusoft.snap.activities.onlinedisk;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.contact.FileUtils;
import com.neusoft.nmaf.contact.PanManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.image.ImagePagerActivity;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BaseFileDetailActivity extends NmafFragmentActivity {

    protected String fileId;              // 文件id
    protected String fileName;            // 文件名
    /**
     * Path added after the chosen server root to build each page image URL in openPreview;
     * FileDetailActivity also passes it to downloadFile as the download path.
     */
    protected String downloadMode = "download";
    /**
     * Compared with PanManager.personalPanType to pick the server root; starting as an empty
     * string rather than null keeps the equals calls in openPreview from throwing when no source
     * was set.
     */
    protected String sourceType = "";     // 来源：个人盘或群组盘

    protected String  fileOwnerUid;
    protected String  fileSize;
    protected String  ownerName;
    protected String  uploadTime;
    protected String fileType;
    /**
     * Number of preview pages from the response's "pages" field, 0 when absent; it decides how
     * many image URLs openPreview builds.
     */
    protected int pageCount = 0;
    protected Dialog loadingDialog = null;

    /**
     * When true, each page URL and each download request also carries shareId.
     */
    protected boolean shareMode = false;
    protected String shareId;

    /** 获取sd卡预览文件夹路径 */
    protected File getPreviewDir() {
        // The result of mkdirs is not checked, so the returned File may still not exist if
        // creation fails; callers get the path either way.
        File previewDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/snap_im/file/preview/");
        if (!previewDir.exists()) {
            previewDir.mkdirs();
        }

        return previewDir;
    }

    /** 获取SD卡的专用文件夹路径（保存从服务器下载的文件） */
    protected File getSnapFileDir() {
        // Downloaded files are kept here, and FileDetailActivity resolves every local file name
        // inside this folder.
        File fileDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/snap_im/file/");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return fileDir;
    }

    /**
     * The preview folder is emptied and removed before super.onDestroy, so preview files do not
     * outlive the screen; getPreviewDir recreates the path first if it is missing.
     */
    @Override
    protected void onDestroy() {
        // 清空预览文件
        FileUtils.deleteRecursively(getPreviewDir());
        super.onDestroy();
    }

    public void openPreview(String url) {
        // Without network the method stops after a toast, so no loading dialog is shown and no
        // request is sent.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
            return;
        }

        // 文件id通过URL参数传递给服务器
        RequestParams params = new RequestParams();
        params.put("", fileId);

        String fullUrl;

        // Personal-disk files use the personal file root and all others use the general root; the
        // same choice is repeated for the page URLs below, so both requests go to one root.
        if (sourceType.equals(PanManager.personalPanType)) {
            fullUrl = ImUrls.getPersonalFileRoot()+ url;
        } else {
            fullUrl = ImUrls.getRootBaseUrl()+url;
        }
        RequestHelper.getHandle(fullUrl, params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                // The loading dialog opens when the request starts and is hidden again in both
                // onSuccess and onFailure.
                showLoading();
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // 隐藏加载框
                hideLoading();

                String errcode = JsonUtils.getString(response, "code");
                String errmsg = JsonUtils.getString(response, "msg");
                if (CommonUtils.isEqual(errcode, "")) {
                    // A missing "pages" field gives 0, which leaves the URL array empty but still
                    // opens the pager.
                    pageCount = JsonUtils.getInt(response, "pages", 0);
                    String allFileUrl;
                    if (sourceType.equals(PanManager.personalPanType)) {
                        allFileUrl = ImUrls.getPersonalFileRoot()+downloadMode;

                    } else {
                        allFileUrl = ImUrls.getRootBaseUrl()+downloadMode;

                    }

                    // 要展示在大图中的图片列表
                    List<String> allPicUrls = new ArrayList<String>();
                    String url = "";
                    // Pages are numbered from 0. For example, pageCount 3 yields URLs ending in
                    // page=0, page=1 and page=2, each built from the root, the download path, the
                    // owner uid and &thumbnail=1.
                    for (int  i = 0; i < pageCount; i++) {
                        url = allFileUrl+""+fileOwnerUid + "&thumbnail=1&page=" + i;

                        // In share mode the URL is rebuilt with &shareId= and the share id added
                        // at the end.
                        if (shareMode) {
                            url = allFileUrl+""+fileOwnerUid + "&thumbnail=1&page=" + i + "&shareId=" + shareId;
                        }
                        allPicUrls.add(url);
                    }
                    String[] urls = allPicUrls.toArray(new String[allPicUrls.size()]);

                    Intent intent = new Intent(BaseFileDetailActivity.this, ImagePagerActivity.class);

                    intent.putExtra("image_urls", urls);
                    intent.putExtra("position", 0);

                    startActivity(intent);

                } else {
                    // A rejected request shows the server's own "msg" text and opens no pager.
                    ToastUtils.showToastOnUiThread(getActivity(), errmsg);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoading();
                // 获取图片列表失败
                ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.online_disk_preview_failed));

            }
        });

    }
}
