/*
 * Shows the details of one disk file handed over in the launch intent and drives its download,
 * cancel, open and save-to-personal-disk actions through an OnlineDiskDetailPresenter. start packs
 * a FileVO, a detail mode and a share id into the intent. onCreate finds the views, hides every
 * action area, wires the clicks, then reads those extras, renders the file and asks the presenter
 * whether the file already exists locally. The FileDetailView callbacks then switch the icon,
 * progress bar and action areas between idle, downloading, downloaded and failed states. The
 * detail mode picks which download call is made and whether the save button may appear.
 */
package com.neusoft.snap.onlinedisk.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.neusoft.snap.utils.EventTracker;
import com.neusoft.snap.utils.PermissionUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.vo.FileVO;

/**
 * 文件详情界面的Activity
 */
public class FileDetailActivity extends SnapBaseMvpActivity implements View.OnClickListener, FileDetailContract.FileDetailView {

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

    //分享ID
    private String shareId = "";
    //文件查看模式
    private String fileDetailMode;

    /**
     * Every later presenter call casts the field to OnlineDiskDetailPresenter, so the object built
     * here must stay of that type or each click throws ClassCastException.
     */
    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initViews because findViewById only finds views that have been
        // inflated. initListeners needs the fields that initViews fills, and initData comes last
        // because it both writes to those views and calls the presenter.
        setContentView(R.layout.online_disk_file_detail_act);

        initViews();
        initListeners();

        //数据初始化
        initData(savedInstanceState);
    }

    /**
     * All data comes from the intent extras that start writes. savedInstanceState is passed in but
     * never read, so a recreated activity reads the same extras again.
     */
    public void initData(Bundle savedInstanceState) {
        //获取文件信息
        file = (FileVO) getIntent().getSerializableExtra("file");
        // This replaces the "" default. start always writes the shareId key, so the field is null
        // whenever the caller passed null.
        shareId = getIntent().getStringExtra("shareId");
        fileDetailMode = getIntent().getStringExtra("fileDetailMode");
        //展示文件详情
        showFileInfo(file);
        //检查文件是否存在
        ((OnlineDiskDetailPresenter) presenter).checkFileExists(file);
        // 判断是否展示保存到个人网盘按钮
        updateSavePersonalVisibility();
        // 判断是否展示无网盘权限提示
        if (!UserProfileManager.getInstance().isPanPermitted()) {
            // This is the only place the notice is turned on. initViews has already hidden it, so
            // users who have disk permission never see it.
            noPermissionTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each action area and the no-permission notice start GONE, so nothing can be clicked until
     * the existence check or a later callback shows the open or download area.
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

        progressBar.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        cancelDownloadLayout.setVisibility(View.GONE);
        openLayout.setVisibility(View.GONE);
        savePersonalLayout.setVisibility(View.GONE);
        noPermissionTextView.setVisibility(View.GONE);
    }

    public void initListeners() {
        // The title bar's left area only closes the screen. Any download still running is not
        // cancelled here.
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

    @Override
    public void onClick(View view) {
        // The four action areas share this listener and are told apart by view id.
        int i = view.getId();
        // A download first compares fileDetailMode against one fixed mode value. A match calls
        // startDownload with just the file; any other mode, null included, goes to downloadFile
        // with the mode and share id. The event is tracked after whichever call runs.
        if (R.id.file_detail_download_layout == i) {
            //保存到本地
            if ("ai_ohwyaa".equals(fileDetailMode)) {
                ((OnlineDiskDetailPresenter) presenter).startDownload(file);
            } else {
                ((OnlineDiskDetailPresenter) presenter).downloadFile(fileDetailMode, file, shareId);
            }
            // 上报事件, 下载文件
            EventTracker.trackEvent("DOWNLOAD_FILE");
        } else if (R.id.file_detail_cancel_download_layout == i) {
            //取消下载
            ((OnlineDiskDetailPresenter) presenter).destroy();
        } else if (R.id.file_detail_open_layout == i) {
            //打开已经下载的文件
            ((OnlineDiskDetailPresenter) presenter).openFile(file, FileDetailActivity.this);
        } else if (R.id.file_detail_save_personal_layout == i) {
            //保存到网盘
            ((OnlineDiskDetailPresenter) presenter).saveToDisk(file);
        }
    }

    /**
     * A new presenter is built on each call. createPresenter is its only caller here.
     */
    public OnlineDiskDetailPresenter newPresenter() {
        return new OnlineDiskDetailPresenter();
    }

    /**
     * The parameterless showLoading runs only when the argument is false, and true does nothing.
     * hideLoading below follows the same rule.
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

    /**
     * 启动该界面的方法
     */
    public static void start(String fileDetailMode, Context context, FileVO file, String shareId) {
        // With a null context or file nothing is started, so the screen never opens without a
        // file. The mode and share id may still be null.
        if (context == null || file == null) {
            return;
        }
        Intent intent = new Intent(context, FileDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("file", file);
        bundle.putString("fileDetailMode", fileDetailMode);
        bundle.putString("shareId", shareId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * A null argument leaves every text view empty. The icon comes from the type of the field
     * file, which initData sets to this same object before the call. The size string is parsed to
     * a long before it is formatted.
     */
    @Override
    public void showFileInfo(FileVO fileInfo) {
        if (fileInfo != null) {
            titleBar.setTitle(fileInfo.getName());
            nameTextView.setText(fileInfo.getName());
            fileIconView.setBackgroundResource(FileUtils.getFileIconResource(file.getType()));
            creatorTextView.setText(getString(R.string.online_disk_creater) + fileInfo.getDescription());
            sizeTextView.setText(getString(R.string.online_disk_file_size) + CommonUtils.formatSizeDetailed(com.neusoft.nmaf.contact.CommonUtils.toLong(fileInfo.getSizeInBytes())));
            dateTextView.setText(getString(R.string.online_disk_modify_time) + fileInfo.getUploadTime());
        }
    }

    @Override
    public void showDownloading() {
        // Glide loads the downloading drawable into the second image view, which then takes the
        // place of the static file icon.
        Glide.with(this).load(Integer.valueOf(R.drawable.downloading)).into(downloadingIconView);

        fileIconView.setVisibility(View.INVISIBLE);
        downloadingIconView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the hidden areas' space, so the cancel area and the
        // progress bar appear without moving the rest of the layout.
        downloadLayout.setVisibility(View.INVISIBLE);
        savePersonalLayout.setVisibility(View.INVISIBLE);
        cancelDownloadLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateDownloadProgress(long downloadedBytes, long totalBytes) {
        // The percent uses the file's own size string, not totalBytes. For example, 512 bytes of a
        // file whose size is "1024" gives 512 / 1024 × 100 = 50.
        int percent = (int) (downloadedBytes * 1.0 / com.neusoft.nmaf.contact.CommonUtils.toLong(file.getSizeInBytes()) * 100);
        progressBar.setProgress(percent);
    }

    /**
     * The download area is swapped for the open area. The save button is decided again by
     * permission and mode, because showDownloading hid it.
     */
    @Override
    public void onDownloadSuccess(String path) {
        fileIconView.setVisibility(View.VISIBLE);
        downloadingIconView.setVisibility(View.INVISIBLE);
        ToastUtils.showToastOnUiThread(FileDetailActivity.this, getString(R.string.online_disk_download_suc));
        downloadLayout.setVisibility(View.INVISIBLE);
        openLayout.setVisibility(View.VISIBLE);
        cancelDownloadLayout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        updateSavePersonalVisibility();
    }

    /**
     * The save button shows only when the user has disk permission and the mode is exactly
     * "shareMode" or "onlineDiskGroup". TextUtils.equals returns false for a null mode, so it is
     * then hidden.
     */
    private void updateSavePersonalVisibility() {
        // 无网盘权限
        if (!UserProfileManager.getInstance().isPanPermitted()) {
            savePersonalLayout.setVisibility(View.GONE);
        } else {
            // 显示保存到个人网盘的按钮的条件：网盘分享过来的文件和群组网盘过来的文件
            if (TextUtils.equals("shareMode", fileDetailMode)
                    || TextUtils.equals("onlineDiskGroup", fileDetailMode)) {
                savePersonalLayout.setVisibility(View.VISIBLE);
            } else {
                savePersonalLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Restores the idle state. The progress is reset to 0 so the next download starts from an
     * empty bar.
     */
    @Override
    public void onDownloadFailed(String message) {
        ToastUtils.showToastOnUiThread(FileDetailActivity.this, message);
        fileIconView.setVisibility(View.VISIBLE);
        downloadingIconView.setVisibility(View.INVISIBLE);
        downloadLayout.setVisibility(View.VISIBLE);
        cancelDownloadLayout.setVisibility(View.INVISIBLE);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.INVISIBLE);
        updateSavePersonalVisibility();
    }

    /**
     * Restores the same idle state as a failure, but with a fixed cancel message instead of the
     * one passed in.
     */
    @Override
    public void onDownloadCanceled() {
        ToastUtils.showToastOnUiThread(FileDetailActivity.this, getString(R.string.online_disk_net_file_has_canceled));
        fileIconView.setVisibility(View.VISIBLE);
        downloadingIconView.setVisibility(View.INVISIBLE);
        downloadLayout.setVisibility(View.VISIBLE);
        cancelDownloadLayout.setVisibility(View.INVISIBLE);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.INVISIBLE);
        updateSavePersonalVisibility();
    }

    @Override
    public void showToast(String message) {

    }

    /**
     * Used when the file already exists locally: open replaces download.
     */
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

    /**
     * Resets the screen to the idle state of a failed download, so the user can tap download again
     * after the storage permission dialog.
     */
    @Override
    public void onAuthRequired() {
        fileIconView.setVisibility(View.VISIBLE);
        downloadingIconView.setVisibility(View.INVISIBLE);
        downloadLayout.setVisibility(View.VISIBLE);
        cancelDownloadLayout.setVisibility(View.INVISIBLE);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.INVISIBLE);
        updateSavePersonalVisibility();
        PermissionUtils.showStoragePermissionDialog(this);
    }

    @Override
    public void showMessage(String message) {
        ToastUtils.showToastOnUiThread(FileDetailActivity.this, message);
    }

    @Override
    public void showErrorMessage(String error) {
        ToastUtils.showToastOnUiThread(FileDetailActivity.this, error);
    }

}
