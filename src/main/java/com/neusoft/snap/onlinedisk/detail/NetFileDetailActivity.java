/*
 * Shows a file known only by the id, uid, size and name passed as separate extras, loads its full
 * detail, and drives its download, cancel, open and save actions through an
 * OnlineDiskDetailPresenter. initData builds a partial FileVO from the extras, shows its name,
 * size and icon, then asks the presenter whether it is already downloaded and to load the detail
 * using the chat type and both user ids. When showFileInfo receives that detail it replaces the
 * stored FileVO, reveals creator and date, and checks again for a local copy. Downloads always use
 * downloadFile with mode "onlineDiskGroup" and an empty share id.
 */
package com.neusoft.snap.onlinedisk.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.onlinedisk.common.FileUtils;
import com.neusoft.snap.utils.CommonUtils;
import com.neusoft.snap.utils.PermissionUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.vo.FileVO;

public class NetFileDetailActivity extends SnapBaseMvpActivity implements View.OnClickListener, FileDetailContract.FileDetailView {

    //标题
    private SnapTitleBar titleBar;
    //文件图标
    private ImageView fileIconView;
    //文件下载中图标
    private ImageView downloadingIconView;
    //文件名
    private TextView nameTextView;
    //文件创建者
    private TextView creatorTextView;
    //文件大小
    private TextView sizeTextView;
    //文件创建时间
    private TextView dateTextView;

    //文件下载进度条
    private ProgressBar progressBar;
    //文件下载布局
    private View downloadLayout;
    //取消文件下载
    private View cancelDownloadLayout;
    //打开文件布局
    private View openLayout;
    //保存到云盘
    private View savePersonalLayout;
    // 无网盘权限提示view
    private TextView noPermissionTextView;

    //文件信息
    private FileVO file;

    //聊天类型
    private String chatType;
    //文件UID
    private String fileUid;
    //文件Id
    private String fileId;
    //文件大小
    private String fileSize;
    //文件名称
    private String fileName;
    //当前用户
    private String currentUserId;
    //目标用户
    private String targetUserId;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before initViews because findViewById needs the inflated views.
        // Listeners are attached after the fields are filled, and initData runs last because it
        // writes to those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_disk_file_detail_act);
        initViews();
        initListeners();
        //数据初始化
        initData(savedInstanceState);
    }

    public OnlineDiskDetailPresenter newPresenter() {
        return new OnlineDiskDetailPresenter();
    }

    /**
     * Every extra may be null, since start passes them through unchecked. fileName is dereferenced
     * below, so it must be non-null.
     */
    public void initData(Bundle savedInstanceState) {
        chatType = getIntent().getStringExtra("chatType");
        currentUserId = getIntent().getStringExtra("currentUserId");
        targetUserId = getIntent().getStringExtra("targetUserId");
        fileUid = getIntent().getStringExtra("fileUid");
        fileId = getIntent().getStringExtra("fileId");
        fileSize = getIntent().getStringExtra("fileSize");
        fileName = getIntent().getStringExtra("fileName");
        file = new FileVO();
        file.setId(fileId);
        file.setUid(fileUid);
        file.setSizeInBytes(fileSize);
        file.setName(fileName);

        // The visibility reset runs before any text is set or any presenter call is made, so later
        // callbacks start from a known idle state.
        updateViewsVisibility();
        titleBar.setTitle(fileName);
        nameTextView.setText(fileName);
        // The type is the text after the last dot, so "report.pdf" gives "pdf". A name without a
        // dot has lastIndexOf −1, and substring(0) then returns the whole name.
        String fileType = fileName.substring(fileName.lastIndexOf(".") + 1);
        fileIconView.setBackgroundResource(FileUtils.getFileIconResource(fileType));
        // Parses the size extra to a long for formatting. Creator and date stay hidden until
        // showFileInfo brings the full detail.
        sizeTextView.setText(getString(R.string.online_disk_net_file_size) + CommonUtils.formatSizeDetailed(com.neusoft.nmaf.contact.CommonUtils.toLong(fileSize)));
        //检查文件是否存在
        ((OnlineDiskDetailPresenter) presenter).checkFileExists(file);
        //加载网盘详情
        ((OnlineDiskDetailPresenter) presenter).loadFileDetail(fileUid, chatType, currentUserId, targetUserId);
    }

    /**
     * Creator and date are GONE until the detail loads. Every action area except save is
     * INVISIBLE. With disk permission the save button is shown; without it the notice appears and
     * the save button's visibility is left unchanged.
     */
    public void updateViewsVisibility() {
        fileIconView.setVisibility(View.VISIBLE);
        downloadingIconView.setVisibility(View.INVISIBLE);
        nameTextView.setVisibility(View.VISIBLE);
        sizeTextView.setVisibility(View.VISIBLE);
        creatorTextView.setVisibility(View.GONE);
        dateTextView.setVisibility(View.GONE);
        progressBar.setVisibility(View.INVISIBLE);
        downloadLayout.setVisibility(View.INVISIBLE);
        cancelDownloadLayout.setVisibility(View.INVISIBLE);
        openLayout.setVisibility(View.INVISIBLE);
        noPermissionTextView.setVisibility(View.INVISIBLE);
        if (!UserProfileManager.getInstance().isPanPermitted()) {
            noPermissionTextView.setVisibility(View.VISIBLE);
        } else {
            savePersonalLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Unlike FileDetailActivity, no visibility is set here. updateViewsVisibility sets the
     * starting state from initData.
     */
    public void initViews() {

        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        fileIconView = (ImageView) findViewById(R.id.file_detail_iv);
        downloadingIconView = (ImageView) findViewById(R.id.file_detail_downloading_iv);
        nameTextView = (TextView) findViewById(R.id.file_detail_name_tv);
        creatorTextView = (TextView) findViewById(R.id.file_detail_creator_tv);
        sizeTextView = (TextView) findViewById(R.id.file_detail_size_tv);
        dateTextView = (TextView) findViewById(R.id.file_detail_date_tv);
        progressBar = (ProgressBar) findViewById(R.id.file_detail_progressbar);
        downloadLayout = findViewById(R.id.file_detail_download_layout);
        cancelDownloadLayout = findViewById(R.id.file_detail_cancel_download_layout);
        openLayout = findViewById(R.id.file_detail_open_layout);
        savePersonalLayout = findViewById(R.id.file_detail_save_personal_layout);
        noPermissionTextView = (TextView) findViewById(R.id.file_detail_no_permission);
    }

    public void initListeners() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        downloadLayout.setOnClickListener(this);
        cancelDownloadLayout.setOnClickListener(this);
        openLayout.setOnClickListener(this);
        savePersonalLayout.setOnClickListener(this);
    }

    /**
     * Replacing this.file means later downloads, opens, saves and progress figures use the loaded
     * detail instead of the partial FileVO built from the extras. The icon now comes from the
     * detail's type rather than from the name's extension.
     */
    @Override
    public void showFileInfo(FileVO fileInfo) {
        if (fileInfo != null) {
            this.file = fileInfo;
            titleBar.setTitle(fileInfo.getName());
            nameTextView.setText(fileInfo.getName());
            fileIconView.setBackgroundResource(FileUtils.getFileIconResource(fileInfo.getType()));
            creatorTextView.setText(getString(R.string.online_disk_net_file_creator) + fileInfo.getDescription());
            sizeTextView.setText(getString(R.string.online_disk_net_file_size) + CommonUtils.formatSizeDetailed(com.neusoft.nmaf.contact.CommonUtils.toLong(fileInfo.getSizeInBytes())));
            dateTextView.setText(getString(R.string.online_disk_net_file_last_modified_time) + fileInfo.getUploadTime());
            //展示创建者和最后修改时间
            creatorTextView.setVisibility(View.VISIBLE);
            // The existence check runs again with the fuller FileVO, after the first check that
            // initData made with the partial one.
            dateTextView.setVisibility(View.VISIBLE);
            //检测文件是否下载过了
            ((OnlineDiskDetailPresenter) presenter).checkFileExists(file);
        }
    }

    @Override
    public void showDownloading() {
        // Glide loads the downloading drawable into the second image view, which then takes the
        // place of the static file icon.
        Glide.with(this).load(Integer.valueOf(R.drawable.downloading)).into(downloadingIconView);

        fileIconView.setVisibility(View.INVISIBLE);
        downloadingIconView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        downloadLayout.setVisibility(View.INVISIBLE);
        cancelDownloadLayout.setVisibility(View.VISIBLE);
        savePersonalLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void updateDownloadProgress(long downloadedBytes, long totalBytes) {
        // The divisor is the size string of the current file. That is the fileSize extra until
        // showFileInfo runs, then the detail's size. For example, 300 of "1200" bytes gives 300 /
        // 1200 × 100 = 25.
        int percent = (int) (downloadedBytes * 1.0 / com.neusoft.nmaf.contact.CommonUtils.toLong(file.getSizeInBytes()) * 100);
        progressBar.setProgress(percent);
    }

    /**
     * The save button is shown here without checking disk permission again. The failure, cancel
     * and permission callbacks below do the same.
     */
    @Override
    public void onDownloadSuccess(String path) {
        fileIconView.setVisibility(View.VISIBLE);
        downloadingIconView.setVisibility(View.INVISIBLE);
        ToastUtils.showToastRes(this, R.string.online_disk_net_file_dowload_success);
        downloadLayout.setVisibility(View.INVISIBLE);
        cancelDownloadLayout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        savePersonalLayout.setVisibility(View.VISIBLE);
        openLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMessage(String message) {
        ToastUtils.showToastOnUiThread(NetFileDetailActivity.this, message);
    }

    @Override
    public void showErrorMessage(String error) {
        ToastUtils.showToastOnUiThread(this, error);
    }

    /**
     * Restores the idle state with the download area visible. The progress is reset to 0 for the
     * next attempt.
     */
    @Override
    public void onDownloadFailed(String message) {
        ToastUtils.showToastOnUiThread(NetFileDetailActivity.this, message);
        fileIconView.setVisibility(View.VISIBLE);
        downloadingIconView.setVisibility(View.INVISIBLE);
        downloadLayout.setVisibility(View.VISIBLE);
        cancelDownloadLayout.setVisibility(View.INVISIBLE);
        savePersonalLayout.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Same reset as a failure, but with a fixed cancel message taken from a string resource.
     */
    @Override
    public void onDownloadCanceled() {
        ToastUtils.showToastRes(NetFileDetailActivity.this, R.string.online_disk_net_file_has_canceled);
        fileIconView.setVisibility(View.VISIBLE);
        downloadingIconView.setVisibility(View.INVISIBLE);
        downloadLayout.setVisibility(View.VISIBLE);
        cancelDownloadLayout.setVisibility(View.INVISIBLE);
        savePersonalLayout.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showOpenLayout() {
        downloadLayout.setVisibility(View.INVISIBLE);
        openLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDownloadLayout() {
        downloadLayout.setVisibility(View.VISIBLE);
        openLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showToast(String message) {
        ToastUtils.showToastOnUiThread(NetFileDetailActivity.this, message);
    }

    /**
     * Resets the screen as after a failed download, so the download can be tapped again, then
     * opens the storage permission dialog.
     */
    @Override
    public void onAuthRequired() {
        fileIconView.setVisibility(View.VISIBLE);
        downloadingIconView.setVisibility(View.INVISIBLE);
        downloadLayout.setVisibility(View.VISIBLE);
        cancelDownloadLayout.setVisibility(View.INVISIBLE);
        savePersonalLayout.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.INVISIBLE);
        PermissionUtils.showStoragePermissionDialog(this);
    }

    /**
     * The parameterless showLoading runs only when the argument is false. hideLoading below
     * follows the same rule.
     */
    @Override
    public void showLoading(boolean isVisible) {
        if (!isVisible) {
            showLoading();
        }
    }

    @Override
    public void hideLoading(boolean isHidden) {
        if (!isHidden) {
            hideLoading();
        }
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        // Download ignores any chat or share context and always passes mode "onlineDiskGroup" with
        // an empty share id.
        if (R.id.file_detail_download_layout == i) {
            //保存到本地
            ((OnlineDiskDetailPresenter) presenter).downloadFile("onlineDiskGroup", file, "");
        } else if (R.id.file_detail_cancel_download_layout == i) {
            //取消下载
            ((OnlineDiskDetailPresenter) presenter).destroy();
        } else if (R.id.file_detail_open_layout == i) {
            //打开已经下载的文件
            ((OnlineDiskDetailPresenter) presenter).openFile(file, NetFileDetailActivity.this);
        } else if (R.id.file_detail_save_personal_layout == i) {
            //保存到网盘
            ((OnlineDiskDetailPresenter) presenter).saveToDisk(file);
        }

    }

    /**
     * 启动该界面的方法
     * @param context       启动Activity的内容
     * @param fileUid       文件UID
     * @param fileId        文件Id
     * @param fileSize      文件大小
     * @param fileName      文件名称
     * @param chatType      聊天类型
     * @param currentUserId 当前用户
     * @param targetUserId  目标用户
     */
    public static void start(Context context, String fileUid, String fileId, String fileSize, String fileName,
                             String chatType, String currentUserId, String targetUserId) {
        // Only the context is checked. Every other value goes into the intent as given, including
        // nulls.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, NetFileDetailActivity.class);
        // These keys must match the ones initData reads. Any mismatch makes that field null in the
        // started screen.
        intent.putExtra("fileUid", fileUid);
        intent.putExtra("fileSize", fileSize);
        intent.putExtra("fileId", fileId);
        intent.putExtra("fileName", fileName);
        intent.putExtra("chatType", chatType);
        intent.putExtra("currentUserId", currentUserId);
        intent.putExtra("targetUserId", targetUserId);
        context.startActivity(intent);
    }

}
