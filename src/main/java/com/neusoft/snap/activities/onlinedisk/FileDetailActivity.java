/*
 * Detail screen for one personal-disk file, passed in as a FileVO. It shows the file's name,
 * owner, size and upload time, and offers download, open and preview, plus save to the user's own
 * disk in share mode. The local copy lives in the base class's download folder under the file's
 * bare name, and whether that file exists decides if the download or the open button is shown. A
 * download swaps the bottom buttons for a progress box, which goes away again when the download
 * fails or finishes. Preview goes through the inherited openPreview with the obtainfilepages path,
 * and saving posts a one-item batch to the batch upload URL.
 */
package com.neusoft.snap.activities.onlinedisk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.nmaf.contact.FileUtils;
import com.neusoft.libuicustom.LoadingDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.utils.MimeTypeUtils;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.contact.PanManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.FileDownloadHandler;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.vo.FileSaveParamsVO;
import com.neusoft.snap.vo.FileVO;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class FileDetailActivity extends BaseFileDetailActivity implements View.OnClickListener {

    private SnapTitleBar             titleBar;
    private TextView creatorView;
    private TextView sizeView;
    private TextView dateView;
    private TextView nameView;      //文件名称
    private TextView previewView;

    private RelativeLayout headerLayout;
    private RelativeLayout previewLayout;
    private RelativeLayout saveContainer;

    private Context context;

    private LinearLayout bottomTabLayout;          // 下载 或 打开
    private LinearLayout downloadProgressLayout;   // 下载框
    private TextView progressText;

    private ProgressBar progressBar;
    private Button downloadButton;
    private Button openButton;
    private Button saveButton;

    private RequestParams requestParams;

    /**
     * The intent's FileVO: onCreate copies its fields into the inherited ones, and saveFileToDisk
     * reads it again.
     */
    private FileVO fileVO;

    /**
     * Path passed to openPreview, which puts the personal file root in front of it because
     * sourceType is personal here.
     */
    private String pagesPath = "obtainfilepages";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_detail);

        // Set before anything else, so the inherited openPreview picks the personal file root for
        // this screen.
        sourceType = PanManager.personalPanType;

        // 文件Item信息
        fileVO = (FileVO) getIntent().getSerializableExtra("fileVO");

        // The "fileVO" extra is required; getSerializableExtra returns null without it, and these
        // reads then throw NullPointerException.
        fileId = fileVO.getId();
        fileName = fileVO.getName();
        fileOwnerUid = fileVO.getUid();
        fileSize = fileVO.getSizeInBytes();
        // The owner's display name arrives as its own extra rather than from the FileVO.
        ownerName = getIntent().getStringExtra("ownerName");
        uploadTime = fileVO.getUploadTime();
        fileType = fileVO.getType();

        context = this;

        // share_mode defaults to false, which hides the save button and leaves shareId out of
        // download requests.
        shareMode = getIntent().getBooleanExtra("share_mode", false);
        shareId = getIntent().getStringExtra("shareId");

        initViews();
    }

    private void initViews() {
        // 标题栏
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(fileName);           // 标题

        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });
        // 文件创建者、大小、上次编辑时间与文件预览框
        creatorView = (TextView) findViewById(R.id.file_detail_creator);
        sizeView = (TextView) findViewById(R.id.file_detail_size);
        dateView = (TextView) findViewById(R.id.file_detail_date);
        previewView = (TextView) findViewById(R.id.file_detail_preview);
        creatorView.setText(getString(R.string.online_disk_creater) + ownerName);
        // Two different CommonUtils classes are used here: the nmaf.contact one turns the fileSize
        // string into a long, and the snap.utils one formats that byte count.
        sizeView.setText(getString(R.string.online_disk_file_size) + com.neusoft.snap.utils.CommonUtils.formatSizeDetailed(CommonUtils.toLong(fileSize)));
        dateView.setText(getString(R.string.online_disk_modify_time) + uploadTime);

        previewLayout = (RelativeLayout) findViewById(R.id.file_detail_priview);
        previewLayout.setOnClickListener(this);

        nameView = (TextView) findViewById(R.id.file_detail_name);
        nameView.setText(fileName);

        headerLayout = (RelativeLayout) findViewById(R.id.file_detail_header);


        // 保存到我的个人盘按钮所在框
        saveContainer = (RelativeLayout) findViewById(R.id.btn_container_save);
        // The save-to-my-disk button appears only for files opened from a share.
        if (shareMode) {
            saveContainer.setVisibility(View.VISIBLE);
        } else {
            saveContainer.setVisibility(View.GONE);
        }

        // 下载与打开按钮
        downloadButton = (Button) findViewById(R.id.btn_download);

        openButton = (Button) findViewById(R.id.btn_open);
        openButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);



        saveButton = (Button) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
        progressText = (TextView) findViewById(R.id.tv_progress);
        progressBar = (ProgressBar) findViewById(R.id.down_progress);

        // 底部按钮显示框
        bottomTabLayout = (LinearLayout) findViewById(R.id.file_detail_bottom_tab);
        bottomTabLayout.setVisibility(View.VISIBLE);
        // 下载进度框
        downloadProgressLayout = (LinearLayout) findViewById(R.id.file_detail_download);

        loadingDialog = new LoadingDialog(this);

        // A file of the same name already in the download folder counts as downloaded, so the open
        // button is shown instead of the download button.
        File file = getLocalFile();
        if (file != null && file.exists()) {
            downloadButton.setVisibility(View.INVISIBLE);
            openButton.setVisibility(View.VISIBLE);
        } else {
            downloadButton.setVisibility(View.VISIBLE);
            openButton.setVisibility(View.INVISIBLE);
        }

        // 支持预览的文件类型才显示预览框
        if (PanManager.isOfficeDocument(fileType)) {
            previewLayout.setVisibility(View.VISIBLE);
        } else {
            previewLayout.setVisibility(View.INVISIBLE);
            previewView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 返回上级页面
     */
    private void onBackClicked() {
        finish();
    }

    /**
     * 获取文件在下载目录中的本地路径，不在下载目录内时返回null
     */
    private File getLocalFile() {
        // Without a name there is no local path; callers treat null as "cannot download or open".
        if (fileName == null) {
            return null;
        }
        File dir = getSnapFileDir();
        // Only the last part of the name is kept; for example "reports/q1.pdf" becomes q1.pdf
        // inside the download folder.
        File file = new File(dir, new File(fileName).getName());
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            // The canonical path must start with the folder's path plus a separator. A name such
            // as ".." survives getName but resolves to the folder's parent, so it fails this test
            // and yields null.
            if (!file.getCanonicalPath().startsWith(dirPath)) {
                return null;
            }
        } catch (IOException e) {
            // An I/O error while resolving paths is handled like a path outside the folder.
            return null;
        }
        return file;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_download:
                // The buttons give way to the progress box before the request; downloadFile brings
                // them back on failure or success.
                bottomTabLayout.setVisibility(View.INVISIBLE);
                downloadProgressLayout.setVisibility(View.VISIBLE);
                try {
                    // downloadMode ("download") is the server path that is added to the base URL.
                    downloadFile(downloadMode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.btn_open:
                // The path is resolved again rather than cached, and a null result makes the tap
                // do nothing.
                File file = getLocalFile();
                if (file == null) {
                    break;
                }
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);

                // The MIME type comes from the file name, and the file is passed as the content
                // URI returned by FileUtils.getUriForFile, with read and write grants so the
                // receiving app can open it.
                String type = MimeTypeUtils.getMimeType(file.getName());
                intent.setDataAndType(FileUtils.getUriForFile(getActivity(), file), type);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                this.context.startActivity(intent);
                break;

            case R.id.btn_save:
                saveFileToDisk();
                break;

            case R.id.file_detail_priview:
                try {
                    // Uses the inherited openPreview, which checks the network and builds one
                    // image URL per page.
                    openPreview(pagesPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    // 把文档保存到我的个人盘
    private void saveFileToDisk() {
        // Without network only a toast is shown and nothing is posted.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastOnUiThread(getActivity(), getResources().getString(R.string.network_error));
            return;
        }

        List<FileSaveParamsVO> paramList = new ArrayList<>();
        RequestParams params = new RequestParams();

        // Each file becomes one FileSaveParamsVO; the list is serialized to JSON under the single
        // "params" key, so the request has batch form even for one file.
        paramList.add(new FileSaveParamsVO(fileVO.getId(), fileVO.getName(), "0", fileVO.getSizeInBytes(), "0"));
        params.put("params", JsonUtils.toJson(paramList));


        RequestHelper.postWithTenantParam(ImUrls.getBatchUploadUrl(), params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // 根据返回码提示保存结果
                try {
                    // A missing errcode reads as -1 and falls through to the generic failure
                    // message.
                    int error = JsonUtils.getInt(response, "errcode", -1);
                    JsonUtils.getString(response, "errmsg");

                    if (error == 0) {
                        ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.online_disk_save_suc));
                    } else if (PanManager.ErrorCodes.errorCode4017 == error) {
                        ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.online_disk_save_more));

                    } else {
                        ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.online_disk_save_failed));
                    }
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }

            // A network or HTTP failure gets a different message from a rejection the server
            // reports in errcode.
            @Override
            public void onFailure(Throwable error, String content) {
                // 保存失败 toast "保存到我的个人盘失败"
                ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.online_disk_save_mine_failed));
            }
        });
    }


    /**
     * 下载文件
     */
    public void downloadFile(String url) {
        String[] invalideFileNameChars = {".*"};

        // Each call builds new parameters; both branches fill id with fileOwnerUid, and share mode
        // also adds shareId.
        requestParams = new RequestParams();
        if (!shareMode) {
            requestParams.put("id", fileOwnerUid);
        } else{
            requestParams.put("id", fileOwnerUid);
            requestParams.put("shareId", shareId);
        }

        File targetFile = getLocalFile();
        // When no local path can be formed the download stops at once and the buttons come back.
        if (targetFile == null) {
            Toast.makeText(context, R.string.online_disk_download_failed, Toast.LENGTH_LONG).show();
            bottomTabLayout.setVisibility(View.VISIBLE);
            downloadProgressLayout.setVisibility(View.INVISIBLE);
            return;
        }
        try {
            // Any earlier copy is replaced by an empty file before the request; if creating it
            // fails, the exception is only printed and the download still starts.
            if (targetFile.exists()) {
                targetFile.delete();
            }
            targetFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // FileDownloadHandler writes the response into targetFile, and the callbacks below reset
        // the layout once the download fails or succeeds.
        RequestHelper.getFromBaseUrl(url, requestParams, new FileDownloadHandler(targetFile, false, false) {
            @Override
            public void onDownloadFailure(int statusCode, Header[] headers, Throwable throwable, File targetFile) {
                // The partly written file is deleted, so a later visit shows download again rather
                // than open.
                targetFile.delete();
                Toast.makeText(context, R.string.online_disk_download_failed, Toast.LENGTH_LONG).show();
                bottomTabLayout.setVisibility(View.VISIBLE);
                downloadProgressLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onDownloadSuccess(int statusCode, Header[] headers, File downloadFile) {
                // 下载成功，显示打开按钮
                bottomTabLayout.setVisibility(View.VISIBLE);
                downloadProgressLayout.setVisibility(View.INVISIBLE);
                // The toast names the download folder's full path.
                Toast.makeText(context, getString(R.string.online_disk_has_download) + getSnapFileDir().getAbsolutePath(), Toast.LENGTH_LONG).show();
                downloadButton.setVisibility(View.INVISIBLE);
                openButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Shows bytes received against fileSize, the byte count string from the FileVO
                // (for example 52428/1048576), not the totalSize the handler reports.
                progressText.setText(bytesWritten + "/" + fileSize);
            }

            @Override
            public void onRetry(int retryNo) {
                super.onRetry(retryNo);
            }
        });

    }
}
