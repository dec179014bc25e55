/*
 * Shows one folder of the user's personal online disk and lets the user browse, sort, search and
 * upload into it. onCreate reads the folder id, name and select-mode flag from the intent, checks
 * the disk permission and loads the listing through loadFileList, which also reads the quota and
 * re-queues stored upload tasks. Successful list and search responses are parsed into
 * displayFiles, the list the FileListAdapter draws, while allFiles keeps the last full listing so
 * that clearing a search can restore it. A single file is posted directly by uploadFile, with
 * progress shown in the title bar; picked images are queued through UploadManager and shown in a
 * header list driven by UploadMsg events. Events from other screens (create, rename, delete, move)
 * reload the listing.
 */
package com.neusoft.snap.activities.onlinedisk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.libuicustom.LoadingDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.FileUtils;
import com.neusoft.nmaf.contact.PanManager;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.adapter.FileListAdapter;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.reponse.CategoryResponse;
import com.neusoft.snap.upload.UploadManager;
import com.neusoft.snap.upload.UploadRequestRegistry;
import com.neusoft.snap.upload.UploadTaskAdapter;
import com.neusoft.snap.upload.UploadTaskVO;
import com.neusoft.snap.utils.CommonUtils;
import com.neusoft.snap.utils.EventTracker;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.NoScrollListView;
import com.neusoft.snap.views.PullToRefreshListViewGai;
import com.neusoft.snap.views.SearchEditText;
import com.neusoft.snap.vo.FileVO;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseFileListActivtiy, which supplies parentId, currentUid, sortOrder, sizeLimit,
 * totalUsed, showTipCannotCancelDialog and the sort, count and create-folder header views assigned
 * in initViews.
 */
public class OnlineDiskActivity extends BaseFileListActivtiy {

    /**
     * Action name for folder listing requests; every reload sends it together with the current
     * parentId.
     */
    private String listAction = "filelist";

    // 文件列表
    private ArrayList<FileVO> allFiles = new ArrayList<FileVO>();
    /**
     * Created lazily and always built over displayFiles, so changing that list and then calling
     * notifyDataSetChanged redraws the rows.
     */
    private FileListAdapter fileAdapter;
    /**
     * Replaced with a fresh instance before each upload, search or list request.
     */
    private RequestParams requestParams;
    private PullToRefreshListViewGai fileListView;
    /**
     * Rebuilt from each successful list or search response, which it parses into FileVO entries.
     */
    private CategoryResponse categoryResponse;

    private Context context;
    private LinearLayout operateLayout;

    /**
     * Shown in onStart only when a request passes showLoading true, and dismissed in every
     * onFinish.
     */
    private Dialog loadingDialog = null;

    /**
     * When the "from" extra equals this value, the upload button is hidden and stays hidden after
     * a search is cleared.
     */
    private int fromFlag = 1;
    private int defaultFrom = 0;
    /**
     * Overwritten in initViews from the "from" intent extra, which defaults to 0.
     */
    private int from = defaultFrom;

    /**
     * Action used by uploadFile for the single-file results of request codes 1 and 2.
     */
    private String uploadAction = "simpleupload";
    private String searchKeyword = "";
    private SnapTitleBar titleBar = null;
    /**
     * True from the upload's onStart until cancel, success or failure. While it is set, the right
     * title button cancels instead of opening the picker, and further single-file results are
     * dropped.
     */
    private boolean uploading = false;
    /**
     * Handle of the running single-file upload, kept so the title button can cancel it.
     */
    private RequestHandle uploadHandle;

    // 是否是选择文件发送模式

    boolean selectMode = false;

    // 搜索
    private String searchAction = "search";
    private SearchEditText searchEdit;
    /**
     * The list the adapter currently draws. It holds either the folder listing or the search
     * results.
     */
    private ArrayList<FileVO> displayFiles = new ArrayList<FileVO>();

    /**
     * Header that holds the pending-upload list; it is removed while a search is shown.
     */
    private View uploadHeaderView;
    private NoScrollListView uploadHeaderList;
    private UploadTaskAdapter uploadTaskAdapter;

    /**
     * Upload tasks handed to the header adapter; loadPendingUploads reassigns this field from the
     * database.
     */
    private List<UploadTaskVO> uploadTasks = new ArrayList<UploadTaskVO>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_disk);
        // The extras are read before initViews, which uses currentUid as the title.
        parentId = getIntent().getStringExtra(PanManager.currentPathIdKey);
        currentUid = getIntent().getStringExtra(PanManager.currentPathNameKey);
        selectMode = getIntent().getBooleanExtra(PanManager.panSendModeKey, false);

        initViews();
        // 增加个人网盘权限限制
        if (UserProfileManager.getInstance().isPanPermitted()) {
            // In select mode this activity is registered with PanManager.
            if (selectMode) {
                PanManager.pushActivity(this);
            }
            // Listeners are bound only when permitted, so without the permission pull-to-refresh,
            // sorting, searching and creating folders do nothing.
            bindListeners();
            // The first load passes showLoading true, which shows the dialog and builds a new
            // adapter.
            loadFileList(listAction, parentId, true);
        }
        else {
            // Without permission no list is loaded; only a dialog that cannot be cancelled is
            // shown.
            showTipCannotCancelDialog(getString(R.string.online_disk_no_auth));
        }
    }

    private void initViews() {
        this.context = this;
        // Read here rather than in onCreate, because the title button setup below depends on it.
        from = getIntent().getIntExtra("from", 0);

        // 设置标题栏信息
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(currentUid);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // The right title button has two roles: while an upload runs it cancels it (onCancel then
        // restores the title), otherwise it opens the image picker.
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uploading) {
                    uploadHandle.cancel(true);
                    return;
                }
                // Upper limit passed to the image picker for how many images one selection may
                // contain.
                int maxSelectNum = 9;
                ImageSelectorActivity.start(
                        getActivity(),
                        maxSelectNum,
                        1,
                        false,
                        false,
                        true,
                        false);
                EventTracker.trackEvent("UPLOAD_FILE");
            }
        });

        // Callers that pass "from" equal to fromFlag get a title bar without the upload button.
        if (from == fromFlag) {
            titleBar.hideRightLayout();
        }

        loadingDialog = new LoadingDialog(this);
        searchEdit = (SearchEditText) findViewById(R.id.onlineDiskSearchEdt);
        fileListView = (PullToRefreshListViewGai) findViewById(R.id.mListView);
        fileListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // These views and the animation are fields of the base class, which bindListeners later
        // wires up.
        contentLayout=(LinearLayout) findViewById(R.id.iv_file_sort);
        arrowView=(ImageView) findViewById(R.id.file_sort_icon);
        rotateAnim= AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator makes the arrow spin at a constant speed.
        rotateAnim.setInterpolator(lin);
        countView=(TextView) findViewById(R.id.iv_file_multi);
        headerTitleView=(TextView) findViewById(R.id.iv_file_create);
        operateLayout=(LinearLayout) findViewById(R.id.operate);

        // 文件发送模式隐藏部分元素
        if (selectMode) {
            // Select mode is for choosing a file to send, so the upload button and the operate bar
            // are hidden.
            titleBar.hideRightLayout();
            operateLayout.setVisibility(View.GONE);
        }

        // 待上传任务
        uploadHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.header_online_disk, fileListView, false);
        // The pending-upload list lives inside the header view, and UploadTaskAdapter draws
        // uploadTasks.
        uploadHeaderList = (NoScrollListView) uploadHeaderView.findViewById(R.id.list_header_upload);
        uploadTaskAdapter = new UploadTaskAdapter(getActivity(), uploadTasks);
        uploadHeaderList.setAdapter(uploadTaskAdapter);

        // The header is attached here, before loadFileList sets any adapter on the list.
        fileListView.addHeaderView(uploadHeaderView);

    }

    private void bindListeners() {

        // 文件列表下拉更新
        fileListView.setOnRefreshListener(new PullToRefreshListViewGai.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reload passes showLoading false: no dialog, the existing
                // adapter is reused, and onFinish ends the refresh indicator.
                loadFileList(listAction, parentId, false);
            }
        });

        //新建文件夹
        headerTitleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The new folder is created in the current parentId; a CreateFolderSuccess event
                // reloads this list afterwards.
                Intent intent = new Intent(OnlineDiskActivity.this, CreateFolderActivity.class);
                intent.putExtra(PanManager.currentPathIdKey, parentId);
                intent.putExtra(PanManager.panTypeKey, PanManager.personalPanType);
                OnlineDiskActivity.this.startActivity(intent);
            }
        });

        countView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no files loaded, there is nothing to pass to the multi-select screen.
                if(allFiles.size()==0){
                    return;
                }
                Intent intent = new Intent(OnlineDiskActivity.this, MultiFileActivity.class);
                // Passes allFiles, the full folder listing, even while search results are on
                // screen.
                intent.putExtra(PanManager.multiFileListKey, allFiles);
                intent.putExtra(PanManager.currentPathNameKey, currentUid);
                intent.putExtra(PanManager.panTypeKey, PanManager.personalPanType);
                intent.putExtra(PanManager.currentPathIdKey, parentId);
                OnlineDiskActivity.this.startActivity(intent);
            }
        });

        // 动画监听
        rotateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clicking flips sortOrder before the animation starts, so at its end descending
                // shows the up arrow and ascending the down arrow.
                arrowView.clearAnimation();
                if (sortOrder.equals(PanManager.sortDescKey)) {
                    arrowView.setBackgroundResource(R.drawable.time_sort_up_arrow);
                } else if(sortOrder.equals(PanManager.sortAscKey)){
                    arrowView.setBackgroundResource(R.drawable.time_sort_down_arrow);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // 设置排序方式
        contentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The icon is swapped only in onAnimationEnd; here the rotation starts and the
                // order flips at once.
                arrowView.startAnimation(rotateAnim);
                // Only the two PanManager sort keys toggle; any other value leaves sortOrder
                // unchanged and sortFileList leaves the order as it is.
                if (sortOrder.equals(PanManager.sortDescKey)) {
                    sortOrder = PanManager.sortAscKey;
                } else if(sortOrder.equals(PanManager.sortAscKey)){
                    sortOrder = PanManager.sortDescKey;
                }
                // Re-sorts displayFiles in place, whether it holds the listing or search results.
                sortFileList();
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change that leaves text in the box sends a new search request.
                searchKeyword = s.toString();
                if (!TextUtils.isEmpty(searchKeyword)) {
                    // During a search the upload header, upload button and operate bar are hidden,
                    // so only matching files show.
                    fileListView.removeHeaderView(uploadHeaderView);
                    titleBar.hideRightLayout();
                    operateLayout.setVisibility(View.GONE);
                    // Passes showLoading true, so the loading dialog is shown and onFinish does
                    // not touch the refresh indicator.
                    searchFiles(searchAction, true, searchKeyword);
                } else {
                    // An empty keyword restores the header and the full folder list from
                    // allFiles. Upload controls return only outside select mode, and the upload
                    // button only when "from" is not fromFlag.
                    if (uploadHeaderView != null) {
                        fileListView.addHeaderView(uploadHeaderView);
                    }
                    if (!selectMode) {
                        if (from != fromFlag) {
                            titleBar.showRightLayout();
                        }
                        operateLayout.setVisibility(View.VISIBLE);
                    }
                    displayFiles.clear();
                    displayFiles.addAll(allFiles);
                    // If the search is cleared before any listing has loaded, an adapter is
                    // created here over the restored list.
                    if (fileAdapter == null) {
                        fileAdapter = new FileListAdapter(OnlineDiskActivity.this, displayFiles, parentId, selectMode);
                        fileListView.setAdapter(fileAdapter);
                    } else {
                        // Leaves search mode so rows are drawn as a plain listing.
                        fileAdapter.setSearchMode(false);
                        fileAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void goBack() {
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1://获取文件路径
                    if (data != null) {
                        // The picked file arrives as a path string under PanManager.filePathKey.
                        String filepath = data.getStringExtra(PanManager.filePathKey);
                        if (com.neusoft.nmaf.contact.CommonUtils.isBlank(filepath)) {
                            android.widget.Toast.makeText(this, getString(R.string.online_disk_file_not_finded), android.widget.Toast.LENGTH_SHORT).show();
                        } else {
                            File file;
                            // A result that arrives while another upload runs is dropped without a
                            // message.
                            if (!uploading) {
                                file = new File(filepath);
                                // Quota check. After each successful list load, sizeLimit and
                                // totalUsed hold the response's "sizeLimit" and "totalUsed", so
                                // their difference is the space left. A sizeLimit of -1 skips this
                                // check. Example: limit 1073741824 and used
                                // 1000000000 leave 73741824 bytes, so an 83886080-byte file is
                                // refused.
                                if (file.length() > (sizeLimit - totalUsed) && sizeLimit != -1) {
                                    ToastUtils.showToastOnUiThread(OnlineDiskActivity.this, getResources().getString(R.string.pan_out_of_limit));
                                    return;
                                }
                                // Besides the quota, each single file is capped at
                                // PanManager.MAX_FILE_SIZE.
                                if (file.length() > PanManager.MAX_FILE_SIZE) {
                                    ToastUtils.showToastOnUiThread(OnlineDiskActivity.this, getResources().getString(R.string.pan_file_size_out_of_limit_cannot_upload));
                                    return;
                                }
                                file = new File(filepath);
                                // Uploads into the folder currently shown.
                                uploadFile(uploadAction, parentId, file);
                            }
                        }
                    }
                    break;
                case 2://相册
                    if (data != null) {
                        // The result is a content Uri, which FileUtils.getPathFromUri turns into a
                        // file path; after that the same quota and size checks as case 1 apply.
                        Uri uri = data.getData();
                        String path = FileUtils.getPathFromUri(uri);
                        if (com.neusoft.nmaf.contact.CommonUtils.isBlank(path)) {
                            android.widget.Toast.makeText(this, getString(R.string.online_disk_pic_not_finded), android.widget.Toast.LENGTH_SHORT).show();
                        } else if (!uploading) {
                            File file = new File(path);
                            if (file.length() > (sizeLimit - totalUsed) && sizeLimit != -1) {
                                ToastUtils.showToastOnUiThread(OnlineDiskActivity.this, getResources().getString(R.string.pan_out_of_limit));
                                return;
                            }
                            if (file.length() > PanManager.MAX_FILE_SIZE) {
                                ToastUtils.showToastOnUiThread(OnlineDiskActivity.this, getResources().getString(R.string.pan_file_size_out_of_limit_cannot_upload));
                                return;
                            }
                            file = new File(path);
                            uploadFile(uploadAction, parentId, file);
                        }
                    }
                    break;
                // Unlike cases 1 and 2, these files are not posted here. Each is queued in
                // UploadManager, saved to the database and announced with uploadMsgType 6.
                case 66://图片选择结果,加入上传队列
                    if (data == null) {
                        return;
                    }
                    // The selected paths arrive as a serializable ArrayList under "outputList".
                    ArrayList<String> list = (ArrayList<String>) data
                            .getSerializableExtra("outputList");

                    String userId = UserProfileManager.getInstance().getUserId();
                    if (list != null && list.size() > 0) {
                        for (String s:list) {
                            if (!TextUtils.isEmpty(s)) {
                                RequestParams reqParams = new RequestParams();
                                File file = new File(s);
                                reqParams.put("pathId", parentId);
                                // If the file cannot be opened the exception is printed, and the
                                // job is still created and queued.
                                try {
                                    reqParams.put("mfiles", file);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                // The "psersonalPan" tag and parentId are the same keys
                                // loadPendingUploads uses to read tasks back from the database.
                                UploadTaskVO job = new UploadTaskVO(userId, "psersonalPan", ImUrls.panUploadUrl(), reqParams, s, file.getName(), parentId);
                                UploadManager.getInstance().enqueue(job);
                                // Saved so that later list loads can re-queue and show this task
                                // through loadPendingUploads.
                                SnapDBManager.getInstance(SnapApplication.getInstance()).saveUploadTask(job);
                                UIEvent e = new UIEvent();
                                e.setType(UIEventType.UploadMsg);
                                e.putData("uploadMsgType", 6);
                                e.putData("uploadJob", job);
                                // eventOnUploadMsg receives this broadcast and adds the job to the
                                // header only if its path id matches the folder shown.
                                UIEventManager.getInstance().broadcast(e);
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private void uploadFile(String action, String parentId, File file) {
        // Without a network only a toast appears; uploading stays false.
        if (!NetworkUtils.isNetworkAvailable()) {
            android.widget.Toast.makeText(context, getResources().getString(R.string.network_error), android.widget.Toast.LENGTH_SHORT).show();
            return;
        }

        // The request carries the target folder as "pathId" and the file as "mfiles", the same
        // fields the queued uploads use.
        requestParams = new RequestParams();
        requestParams.put("pathId", parentId);
        try {
            requestParams.put("mfiles", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // One event object serves this upload: each progress update and the final onFinish
        // overwrite its "type" data and broadcast it again.
        final UIEvent uiEvent = new UIEvent();
        uiEvent.setType(UIEventType.UploadProgressNotice);

        // The handle is stored so the title button can cancel this request.
        uploadHandle = RequestHelper.postToBaseUrl(action, requestParams, new JsonResponseHandler() {

            @Override
            public void onStart() {
                uploading = true;
                // The upload button turns into a cancel button until the request ends.
                titleBar.setRightLayoutText(getString(R.string.online_disk_cancel));

            }

            @Override
            public void onCancel() {
                // Restores the folder name and upload icon, replacing the progress text in the
                // title.
                uploading = false;
                titleBar.setTitle(currentUid);
                titleBar.setRightLayoutText("");
                titleBar.setRightLayoutDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.pan_upload, null));
                ToastUtils.showToastOnUiThread(OnlineDiskActivity.this, getString(R.string.online_disk_cancel_success));
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Reports where the written bytes exceed the total are skipped so the percentage
                // never goes past 100.
                if (bytesWritten > totalSize) {
                    // 已上传大小超过总大小时忽略
                    return;
                }
                // Example: 512000 of 2048000 bytes gives 0.25 * 100 = 25. When both are 0 the
                // division yields NaN, and casting it to int gives 0.
                int progress = (int)((bytesWritten * 1.0 / totalSize) * 100);
                String prefix = getString(R.string.online_disk_upload_prefix);
                String surfix = getString(R.string.online_disk_upload_postfix);
                String progressMsg = prefix + String.valueOf(progress) + surfix;
                titleBar.setTitle(progressMsg);
                // Type 2 marks this broadcast as a progress update carrying progressMsg.
                uiEvent.putData("type",2);
                uiEvent.putData("progressMsg",progressMsg);
                UIEventManager.getInstance().broadcast(uiEvent);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                try {
                    // errcode is read as a string and compared with "0". A missing key throws
                    // JSONException, which skips the reset below.
                    String resultCode = response.getString("errcode");
                    String errmsg = response.getString("errmsg");
                    // The upload state is reset before checking the result, so the button works
                    // again whether the server accepted the file or not.
                    uploading = false;
                    titleBar.setTitle(currentUid);
                    titleBar.setRightLayoutDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.pan_upload, null));
                    titleBar.setRightLayoutEnabled(true);
                    if ("0".equals(resultCode)) {
                        ToastUtils.showToastRes(SnapApplication.appContext, R.string.online_disk_upload_and_save_success);
                        // A successful upload reloads the folder with the dialog so the new file
                        // and the new quota show.
                        loadFileList(listAction, OnlineDiskActivity.this.parentId, true);  //重新加载数据
                    } else {
                        ToastUtils.showToastOnUiThread(SnapApplication.appContext, errmsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String responseString) {
                // A failed request resets the title bar the same way as success, then reports the
                // failure.
                uploading = false;
                titleBar.setTitle(currentUid);
                titleBar.setRightLayoutDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.pan_upload, null));
                titleBar.setRightLayoutEnabled(true);
                ToastUtils.showToastRes(SnapApplication.appContext, R.string.online_disk_upload_failed);
                Log.e("wm_upload", "/" + error);
            }

            @Override
            public void onFinish() {
                // Type 3 is broadcast when the request ends, after success, failure or cancel.
                uiEvent.putData("type",3);
                UIEventManager.getInstance().broadcast(uiEvent);
            }
        });
    }

    // 根据sortOrder排序
    private void sortFileList() {
        // Sorting is skipped until a list has loaded and an adapter exists to redraw it.
        if (displayFiles.size() == 0 || fileAdapter == null) {
            return;
        }
        // Descending shows newest uploads first and ascending oldest first; both comparators place
        // files without a time last.
        if (sortOrder.equals(PanManager.sortDescKey)) {
            Collections.sort(displayFiles, new UploadTimeReverseComparator());
        }else if (sortOrder.equals(PanManager.sortAscKey)) {
            Collections.sort(displayFiles, new UploadTimeAscComparator());
        }
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * 搜索文件
     * showLoading: true:搜索框搜索   false:下拉刷新
     */
    private void searchFiles(String action, final boolean showLoading, final String keyword) {
        // With no network, a pull-to-refresh call must still end the refresh indicator, since
        // onFinish will not run.
        if (!NetworkUtils.isNetworkAvailable()) {
            if (!showLoading) {
                fileListView.onRefreshComplete();
            }

            Toast.makeText(OnlineDiskActivity.this,
                    getResources().getString(R.string.network_error),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        requestParams = new RequestParams();
        // The keyword goes in the "k" parameter; the request carries no folder id.
        requestParams.put("k", keyword);
        RequestHelper.getFromBaseUrl(action, requestParams, new JsonResponseHandler() {

            @Override
            public void onStart() {
                if (showLoading) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                try {
                    String errcode = response.getString("errcode");
                    String errmsg = response.getString("errmsg");
                    if ("0".equals(errcode)) {

                        // Search results replace displayFiles but not allFiles, so clearing the
                        // box can restore the folder listing.
                        categoryResponse = new CategoryResponse();
                        categoryResponse.parseJson(response);

                        displayFiles.clear();
                        displayFiles.addAll(categoryResponse.getmFileVOs());
                        if (!sortOrder.equals(PanManager.sortDescKey)) {
                            Collections.sort(displayFiles, new UploadTimeReverseComparator());
                        }else {
                            Collections.sort(displayFiles, new UploadTimeReverseComparator());
                        }
                        if (fileAdapter == null) {
                            fileAdapter = new FileListAdapter(OnlineDiskActivity.this,
                                    displayFiles, parentId, selectMode);
                            // The keyword is passed to the adapter both when it is created and
                            // when it is reused.
                            fileAdapter.setKeyword(keyword);
                            fileListView.setAdapter(fileAdapter);
                        } else {
                            fileAdapter.setKeyword(keyword);
                            fileAdapter.notifyDataSetChanged();
                        }

                        // The adapter is updated before this check, so an empty result clears the
                        // list and then shows the empty-data toast.
                        if (displayFiles == null || displayFiles.size() == 0) {
                            ToastUtils.showToastRes(SnapApplication.appContext, R.string.online_disk_empty_data);
                            return;
                        }
                    } else {
                        ToastUtils.showToastOnUiThread(OnlineDiskActivity.this, errmsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String responseString) {
                ToastUtils.showToastRes(SnapApplication.appContext, R.string.online_disk_fetch_failed);
            }

            @Override
            public void onFinish() {
                // The dialog is dismissed on every finish, including requests that never showed
                // it.
                loadingDialog.dismiss();
                if (!showLoading) {
                    fileListView.onRefreshComplete();
                }
            }

        });
    }

    /**
     * Reads the tasks stored for this user, the "psersonalPan" tag and the current folder, then
     * queues each in UploadManager and adds it to the header list.
     */
    public void loadPendingUploads() {
        String userId = UserProfileManager.getInstance().getUserId();
        uploadTasks = SnapDBManager.getInstance(SnapApplication.getInstance()).getUploadTasks(userId, "psersonalPan", parentId);

        // Without stored tasks, or before initViews has built the header adapter, nothing is
        // queued.
        if (uploadTasks != null && uploadTaskAdapter != null) {

            for (UploadTaskVO job:uploadTasks) {
                UploadManager.getInstance().enqueue(job);
                uploadTaskAdapter.addTask(job);
            }
        }
    }

    // 设置pan库总大小和已经使用大小 并渲染文件列表
    // showLoading: false:下拉刷新 true:显示加载框并重建列表
    private void loadFileList(String action, String pathId, final boolean showLoading) {
        // Runs at the start of every list load outside select mode, including pull-to-refresh and
        // event-driven reloads.
        if (!selectMode) {
            loadPendingUploads();
        }
        // The pending uploads above are loaded before this check, so they appear even when
        // offline.
        if (!NetworkUtils.isNetworkAvailable()) {
            if (!showLoading) {
                fileListView.onRefreshComplete();
            }

            Toast.makeText(OnlineDiskActivity.this,
                    getResources().getString(R.string.network_error),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        requestParams = new RequestParams();
        // The listing is requested with the folder id as "parentId".
        requestParams.put("parentId", pathId);
        RequestHelper.getFromBaseUrl(action, requestParams, new JsonResponseHandler() {

            @Override
            public void onStart() {
                if (showLoading) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                try {
                    // A missing errcode defaults to -1, so such a response is treated as an error.
                    int resultCode = JsonUtils.getInt(response, "errcode", -1);
                    String errmsg = response.getString("errmsg");
                    if (resultCode == 0) {

                        // These values feed the quota check in onActivityResult; they are updated
                        // only on a successful load.
                        sizeLimit = JsonUtils.getLong(response, "sizeLimit");
                        totalUsed = JsonUtils.getLong(response, "totalUsed");
                        DecimalFormat df = new DecimalFormat("###0.0");
                        // Example: a sizeLimit of 5368709120 bytes divides to 5.0 and shows as
                        // "5.0G"; the pattern always keeps one decimal.
                        String sizeText = df.format(sizeLimit / 1024f / 1024f / 1024f) + "G";
                        // Title becomes the folder name followed by used/limit, e.g.
                        // "name(<used>/5.0G)", and replaces the plain folder name.
                        titleBar.setTitle(currentUid + "(" + CommonUtils.formatSize(totalUsed) + "/" + sizeText + ")");

                        categoryResponse = new CategoryResponse();
                        categoryResponse.parseJson(response);

                        displayFiles.clear();
                        displayFiles.addAll(categoryResponse.getmFileVOs());

                        // Any sortOrder other than the descending key sorts ascending here.
                        if (sortOrder.equals(PanManager.sortDescKey)) {
                            Collections.sort(displayFiles, new UploadTimeReverseComparator());
                        }else {
                            Collections.sort(displayFiles, new UploadTimeAscComparator());
                        }

                        // allFiles keeps the full folder list. Clearing the search restores
                        // the display from it, and the count button passes it to
                        // MultiFileActivity.
                        allFiles.clear();
                        allFiles.addAll(displayFiles);

                        // A load that shows the dialog always builds a new adapter; a
                        // pull-to-refresh reuses the existing one.
                        if (showLoading) {
                            fileAdapter = new FileListAdapter(OnlineDiskActivity.this,
                                    displayFiles, parentId, selectMode);
                            fileListView.setAdapter(fileAdapter);
                        } else {
                            // A pull-to-refresh can run before any adapter exists, for example
                            // after an earlier load failed.
                            if (fileAdapter == null) {
                                fileAdapter = new FileListAdapter(OnlineDiskActivity.this,
                                        displayFiles, parentId, selectMode);
                                fileListView.setAdapter(fileAdapter);
                                fileAdapter.notifyDataSetChanged();
                            } else {
                                fileAdapter.setSearchMode(false);
                                fileAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // For PanManager.ErrorCodes.errorCode4020 the local permission flag is
                        // cleared, so isPanPermitted reflects the refusal, and the no-permission
                        // dialog is shown.
                        if (PanManager.ErrorCodes.errorCode4020 == resultCode) {
                            // 清除网盘权限并提示无权限
                            UserProfileManager.getInstance().setPanPermit("0");
                            showTipCannotCancelDialog(getString(R.string.online_disk_no_auth));
                        } else {
                            ToastUtils.showToastOnUiThread(OnlineDiskActivity.this, errmsg);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String responseString) {
                // Only a toast appears; displayFiles, allFiles and the quota keep their previous
                // values.
                ToastUtils.showToastRes(SnapApplication.appContext, R.string.online_disk_fetch_failed);
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
                // Only a pull-to-refresh started the indicator, so only it is ended here.
                if (!showLoading) {
                    fileListView.onRefreshComplete();
                }
            }

        });
    }

    /**
     * These success events each reload the current folder with the loading dialog.
     */
    @UIEventHandler(UIEventType.CreateFolderSuccess)
    public void eventOnCreateFolderSuccess(UIEvent event) {
        loadFileList(listAction, parentId, true);
    }

    @UIEventHandler(UIEventType.RenameFileSuccess)
    public void eventOnRenameFileSuccess(UIEvent event) {
        loadFileList(listAction, parentId, true);
    }

    @UIEventHandler(UIEventType.DeleteFileSuccess)
    public void eventOnDeleteFileSuccess(UIEvent event) {
        loadFileList(listAction, parentId, true);
    }

    @UIEventHandler(UIEventType.PanMoveSuccess)
    public void eventOnPanMoveSuccess(UIEvent event) {
        loadFileList(listAction, parentId, true);
    }

    @UIEventHandler(UIEventType.MultiDeleteFileSuccess)
    public void eventOnMultiDeleteFileSuccess(UIEvent event) {
        Log.e("wm_pan", "MultiDeleteFileSuccess");
        // Same reload as the other file-change events, with a log entry added.
        loadFileList(listAction, parentId, true);
    }

    @UIEventHandler(UIEventType.UploadProgressNotice)
    public void eventOnUploadProgress(UIEvent event) {
    }

    @UIEventHandler(UIEventType.UploadMsg)
    public void eventOnUploadMsg(UIEvent event) {
        // Dispatches on the numeric uploadMsgType; codes other than 2, 3, 4, 5 and 6 are ignored.
        int msgType = event.getInt("uploadMsgType");

        // Type 6 is what onActivityResult broadcasts after queueing a job; it is shown only if the
        // job targets the folder on screen.
        if (6 == msgType) {
            UploadTaskVO job = (UploadTaskVO) event.getData("uploadJob");
            if (job != null && uploadTaskAdapter != null) {
                if (TextUtils.equals(parentId, job.getUploadPathID())) {
                    uploadTaskAdapter.addTask(job);
                }
            }
        } else if (2 == msgType) {
            // Type 2 updates the progress of the job with this id in the header list.
            String jobID = (String) event.getData("uploadId");
            // The progress is cast from the event data to Integer and unboxed to int.
            int progress = (Integer) event.getData("uploadProgress");
            if (uploadTaskAdapter != null) {
                uploadTaskAdapter.updateTaskState(2, jobID, progress, "");
            }
        } else if (4 == msgType) {
            // Type 4 marks the job with an error message and resets its progress to 0.
            String jobID = (String) event.getData("uploadId");
            String errorMsg = (String) event.getData("uploadMsg");
            if (jobID != null && uploadTaskAdapter != null) {
                uploadTaskAdapter.updateTaskState(4, jobID, 0, errorMsg);
            }
        } else if (3 == msgType) {
            // Type 3 removes the job from the header, drops its handle from UploadRequestRegistry
            // and reloads the folder so the uploaded file appears.
            String jobID = (String) event.getData("uploadId");
            if (uploadTaskAdapter != null) {
                uploadTaskAdapter.removeTask(jobID);
            }
            UploadRequestRegistry.requestHandles.remove(jobID);
            loadFileList(listAction, parentId, true);
        } else if (5 == msgType) {
            if (uploadTaskAdapter != null) {
                uploadTaskAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Orders by upload time, oldest first. Entries without a time sort last, and equal times
     * compare as 0.
     */
    public static final class UploadTimeAscComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            // Raw Comparator: both arguments are cast to FileVO, so any other element type throws
            // ClassCastException.
            return compareUploadTime((FileVO) lhs, (FileVO) rhs);
        }

        // 按照上传时间 从远到近
        public int compareUploadTime(FileVO a, FileVO b) {
            // If either time is null: a null time on a alone gives 1 - 0 = 1 (a after b), on b
            // alone gives 0 - 1 = -1 (a before b), and on both gives 0.
            if (b.getUploadTime() == null || a.getUploadTime() == null) {
                return (a.getUploadTime() == null ? 1 : 0) - (b.getUploadTime() == null ? 1 : 0);
            }
            // With both times present, the natural order of the time values puts the earlier
            // upload first.
            return a.getUploadTime().compareTo(b.getUploadTime());
        }
    }

    /**
     * Orders by upload time, newest first. Entries without a time sort last.
     */
    public static final class UploadTimeReverseComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            // Casts both arguments to FileVO like the ascending comparator.
            return compareUploadTime((FileVO) lhs, (FileVO) rhs);
        }

        // 按照上传时间 从近到远
        public int compareUploadTime(FileVO a, FileVO b) {
            // The null handling matches the ascending comparator, so files without a time still
            // sort last rather than first.
            if (b.getUploadTime() == null || a.getUploadTime() == null) {
                return (a.getUploadTime() == null ? 1 : 0) - (b.getUploadTime() == null ? 1 : 0);
            }
            // Comparing b against a reverses the natural order, e.g. an upload time later than
            // another's sorts ahead of it.
            return b.getUploadTime().compareTo(a.getUploadTime());
        }
    }

}
