/*
 * Lets the user choose a destination folder in a personal or group online disk and move files and
 * folders that were already selected into it. Each screen lists one folder's contents, which it
 * fetches from the server. Tapping a folder row opens another instance of this screen for that
 * folder and passes on the selection and the disk context through the intent. Every instance
 * registers with PanManager in onCreate and unregisters in onDestroy, so a successful move can
 * close all stacked move screens at once and send a move-success broadcast. The move runs as batch
 * requests (folders first, then files) or as one request per selected item, depending on
 * batchMode.
 */
package com.neusoft.snap.activities.onlinedisk;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.LoadingDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.contact.PanManager;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.onlinedisk.common.FileUtils;
import com.neusoft.snap.reponse.CategoryResponse;
import com.neusoft.snap.utils.ImageLoadUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.PullToRefreshListViewGai;
import com.neusoft.snap.vo.FileVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen per browsed folder: parentId is both the key used to list that folder and the
 * destination of a confirmed move.
 */
public class MoveFolderOrFileActivity extends NmafFragmentActivity {

    private SnapTitleBar titleBar = null;

    private Dialog loadingDialog = null;

    private PullToRefreshListViewGai listView = null;

    /**
     * Action names passed to RequestHelper, which resolves them against the base URL (personal
     * disk) or the alt base URL (group disk): filelist lists a folder, move and movedir move one
     * file or folder, mmove and mmovedir move several ids in one request.
     */
    private String fileListAction = "filelist";

    private String moveAction = "move";
    
    private String moveDirAction = "movedir";

    private String batchMoveAction = "mmove";
    
    private String batchMoveDirAction = "mmovedir";

    /**
     * Last parsed listing response; its file entries are copied into fileList.
     */
    private CategoryResponse categoryResponse;

    /**
     * Backing list shared with the adapter; each load clears and refills it in place, so the
     * adapter sees the new contents through the same list object.
     */
    private List<FileVO> fileList = new ArrayList<FileVO>();
    
    /**
     *	多选移动的文件列表 
     */
    private ArrayList<FileVO> selectedFiles = new ArrayList<FileVO>();
    
    /**
     * 是否文件/文件夹多选模式
     */
    private boolean batchMode = false;

    private FileListAdapter adapter;

    private TextView moveButton;

    private TextView createButton;

    private ConfirmDialog confirmDialog;

    /**
     * Folder shown by this screen and the target of a move; onCreate overwrites the "0" default
     * with the intent extra, which is null if that extra is absent.
     */
    private String parentId = "0";

    /**
     * Title shown in the title bar for the folder being browsed.
     */
    private String folderName;
    
    /**
     * 个人/群 网盘
     */
    private String sourceType;
    
    /**
     * 额外参数，非group时使用
     */
    private String userId1;
    
    /**
     * 额外参数，可能为group
     */
    private String chatType;
    
    /**
     * 额外参数，非group时使用
     */
    private String userId2;
    
    /**
     * 额外参数，仅group时使用
     */
    private String groupId;
    
    /**
     * 当前移动项的类型（file/dir）
     */
    private String fileType;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_pan);
        // Registration lets finishMove close this screen together with every parent move screen.
        PanManager.pushActivity(this);
        
        // All context comes from the starting intent; a folder row click in FileListAdapter
        // forwards this same set of keys to the next screen.
        parentId = this.getIntent().getStringExtra(PanManager.currentPathIdKey);
        folderName = this.getIntent().getStringExtra(PanManager.currentPathNameKey);
        // The selection list is forwarded unchanged to each nested screen, so every level moves
        // the same items.
        selectedFiles = (ArrayList<FileVO>) getIntent().getSerializableExtra(PanManager.moveFileListKey);
        sourceType = getIntent().getStringExtra(PanManager.panTypeKey);
        chatType = getIntent().getStringExtra(PanManager.msgTypeKey);
        userId1 = getIntent().getStringExtra(PanManager.personalIdKey);
        userId2 = getIntent().getStringExtra(PanManager.targetUserIdKey);
        groupId = getIntent().getStringExtra(PanManager.groupIdKey);
        batchMode = getIntent().getBooleanExtra(PanManager.multiModeKey, false);

        initViews();
        // The first load shows the loading dialog and attaches a fresh adapter; pull-to-refresh
        // later calls the same method with false.
        loadFileList(this.fileListAction, parentId, true);

    }

    @Override
    protected void onDestroy() {
        // Unregisters before destruction so the stack that PanManager closes no longer holds this
        // screen.
        PanManager.removeActivity(this);
        super.onDestroy();
    }

    /**
     * Must run before loadFileList, because its callbacks use loadingDialog and listView.
     */
    private void initViews() {
        loadingDialog = new LoadingDialog(this);

        this.listView = (PullToRefreshListViewGai) findViewById(R.id.mListView);
        this.listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Pull-to-refresh reloads the same folder with no loading dialog; the list's own indicator
        // is ended in onFinish.
        listView.setOnRefreshListener(new PullToRefreshListViewGai.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFileList(fileListAction, parentId, false);
            }
        });
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(folderName);
        // The left title area closes only this level, returning to the previous screen.
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        moveButton = (TextView) findViewById(R.id.tvMove);
        // The move goes into the folder this screen shows, after confirmation.
        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog(getString(R.string.confirm_move_to_current_file));
            }
        });
        createButton = (TextView) findViewById(R.id.tvCreate);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * A new dialog is built on each call and kept in confirmDialog so the OK listener can dismiss
     * it. OK picks the batch or the per-item move from the batchMode flag carried in by the
     * intent.
     */
    private void showConfirmDialog(String message) {
        confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessage(message);
        confirmDialog.setTitle(R.string.confirm_tip);
        confirmDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                if (batchMode) {
                    moveSelectedBatch();
                } else {
                    moveEachFile();
                }
            }
        });
        confirmDialog.show();
    }
    
    /**
     * 整体移动文件、文件夹
     */
    private void moveSelectedBatch() {
        /**
         * 批量选择的id
         */
        final ArrayList<String> dirIds = new ArrayList<String>();
        // Folders are collected by getId and files by getUid; an item whose type is neither dir
        // nor file goes into neither list.
        final ArrayList<String> fileIds = new ArrayList<String>();
        FileVO mFileVO = null;
        // Final so the folder step's callback can fill and send it once the server accepts that
        // step.
        final RequestParams fileParams;
        // Offline, nothing is sent and a network-error toast is shown.
        if(!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(this.getActivity(), this.getActivity().getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams();
        fileParams = new RequestParams();
        
        // Example: a selection of folder A, file b and folder C gives dirIds [A.id, C.id] and
        // fileIds [b.uid]; each list is then joined with "," into one request value.
        for(FileVO file : selectedFiles) {
            mFileVO = file;
            if(mFileVO.getFileType().equals("dir")) {
                dirIds.add(mFileVO.getId());
            } else if(mFileVO.getFileType().equals("file")) {
                fileIds.add(mFileVO.getUid());
            }
        }
        // Personal disk: the folder step always runs first, even when no folders were selected.
        // Only after the server accepts it does the file step follow, or, if there are no files,
        // the move finishes at once.
        if (sourceType.equals(PanManager.personalPanType)) {
            params.put("pathIds", CommonUtils.join(dirIds, ",", ""));
            params.put("parentId", parentId);
            RequestHelper.postToBaseUrl(this.batchMoveDirAction, params, new JsonResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    super.onSuccess(statusCode, response);
                    try {
                        // A refused folder step ends the chain here, so no file request is sent.
                        if (moveRefused(response)) {
                            return;
                        }
                        // The size check skips the file request when only folders were selected.
                        if(fileIds != null && fileIds.size() > 0) {
                            fileParams.put("ids", CommonUtils.join(fileIds, ",", ""));
                            fileParams.put("pathId", parentId);
                            
                            // The file step's handler finishes the move only if the server accepts
                            // it.
                            RequestHelper.postToBaseUrl(batchMoveAction, fileParams, fileStepHandler());
                        } else {
                            finishMove();
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    ToastUtils.showToastRes(SnapApplication.appContext, R.string.online_disk_move_folder_failed);
                }
            });
        } else if (sourceType.equals(PanManager.groupPanType)) {
            // Group disk: the same folder-then-file chain against the alt base URL; here the file
            // step is posted after every accepted folder step.
            params.put("pathIds", CommonUtils.join(dirIds, ",", ""));
            params.put("parentId", parentId);
            RequestHelper.postToAltBaseUrl(this.batchMoveDirAction, params, new JsonResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    super.onSuccess(statusCode, response);
                    try {
                        if (moveRefused(response)) {
                            return;
                        }
                        fileParams.put("ids", CommonUtils.join(fileIds, ",", ""));
                        fileParams.put("pathId", parentId);
                        
                        RequestHelper.postToAltBaseUrl(batchMoveAction, fileParams, fileStepHandler());
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    ToastUtils.showToastRes(SnapApplication.appContext, R.string.online_disk_move_folder_failed);
                }
            });
        }
    }

    /** True when the server refused the step (errcode not "0"); its errmsg is shown. */
    private boolean moveRefused(JSONObject response) {
        // optString gives "" for a missing errcode, so a response without one counts as refused
        // instead of throwing.
        if ("0".equals(response.optString("errcode"))) {
            return false;
        }
        Toast.makeText(getActivity(), response.optString("errmsg"), Toast.LENGTH_SHORT).show();
        return true;
    }

    /** The move is done: the move screens close and the disk lists are told. */
    private void finishMove() {
        // The stack passed here holds every move screen registered in onCreate, so the whole chain
        // of nested folder screens closes together.
        PanManager.finishActivities(PanManager.getActivityStack());
        PanManager.broadcastPanMoveSuccess();
    }

    /** Handler of a batch's file step, its last: the move is done only when the server accepts it. */
    private JsonResponseHandler fileStepHandler() {
        // A new handler per call. By the time it runs, the folder step has already been accepted,
        // so a refused or failed file step leaves that step in place.
        return new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                if (!moveRefused(response)) {
                    finishMove();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                ToastUtils.showToastRes(SnapApplication.appContext, R.string.online_disk_move_folder_failed);
            }
        };
    }

    /**
     * 单次移动文件、文件夹
     */
    private void moveEachFile() {
        // All requests are issued in this loop without waiting for earlier responses; each
        // callback handles only its own response.
        for(FileVO file : selectedFiles) {
            if (sourceType.equals(PanManager.personalPanType)) {
                RequestParams params = new RequestParams();
                // The fileType field is overwritten on each pass and read straight away to build
                // this item's request.
                fileType = file.getFileType();
                String action = "";
                // A file moves by uid, with the destination as pathId; a folder moves by its own
                // id, sent as pathId, with the destination as parentId. Any other type leaves
                // action as "".
                if(fileType.equals("file")) {
                    action = moveAction;
                    params.put("pathId", parentId);
                    params.put("id", file.getUid());
                } else if(fileType.equals("dir")) {
                    params.put("pathId", file.getId());
                    params.put("parentId", parentId);
                    action = moveDirAction;
                }
                RequestHelper.postToBaseUrl(action, params, new JsonResponseHandler() {
                    @Override
                    public void onStart() {
                    }
    
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        super.onSuccess(statusCode, response);
                        try {
                            // getString throws JSONException if errcode or errmsg is missing; that
                            // case is only logged.
                            String errcode = response.getString("errcode");
                            String msg = response.getString("errmsg");
                            if ("0".equals(errcode)) {
                                ToastUtils.showToastRes(SnapApplication.appContext, R.string.online_disk_move_folder_success);
                                // An accepted item shows a success toast, closes all registered
                                // move screens and broadcasts, the same steps finishMove takes.
                                PanManager.finishActivities(PanManager.getActivityStack());
                                PanManager.broadcastPanMoveSuccess();
                            } else {
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
    
                    @Override
                    public void onFailure(Throwable error, String content) {
                        ToastUtils.showToastRes(SnapApplication.appContext,
                                R.string.online_disk_move_folder_failed);
                    }
    
                    @Override
                    public void onFinish() {
    
                    }
                });
            } else if (sourceType.equals(PanManager.groupPanType)) {
                RequestParams params = new RequestParams();
                fileType = file.getFileType();
                String action = "";
                if(fileType.equals("file")) {
                    action = moveAction;
                    params.put("pathId", parentId);
                    params.put("id", file.getUid());
                } else if(fileType.equals("dir")) {
                    params.put("pathId", file.getId());
                    params.put("parentId", parentId);
                    action = moveDirAction;
                }
                RequestHelper.postToAltBaseUrl(action, params, new JsonResponseHandler() {
                    @Override
                    public void onStart() {
                    }
    
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        super.onSuccess(statusCode, response);
                        try {
                            String errcode = response.getString("errcode");
                            String msg = response.getString("errmsg");
                            if ("0".equals(errcode)) {
                                ToastUtils.showToastRes(SnapApplication.appContext, R.string.online_disk_move_folder_success);
                                PanManager.finishActivities(PanManager.getActivityStack());
                                PanManager.broadcastPanMoveSuccess();
                            } else {
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
    
                    @Override
                    public void onFailure(Throwable error, String content) {
                        ToastUtils.showToastRes(SnapApplication.appContext,
                                R.string.online_disk_move_folder_failed);
                    }
    
                    @Override
                    public void onFinish() {
    
                    }
                });
            }
        }
    }

    /**
     * 获取文件夹列表
     * @param action 请求动作名
     * @param parentId 父id
     * @param showLoading 是否弹出对话框
     * 
     */
    private void loadFileList(String action, String parentId, final boolean showLoading) {
        // Offline, a pull-to-refresh call (showLoading false) still gets its refresh indicator
        // ended before the toast.
        if(!NetworkUtils.isNetworkAvailable()) {
            if(!showLoading) {
                listView.onRefreshComplete();
            }
            Toast.makeText(this.getActivity(), this.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            return;
        }
        
        // A personal listing needs only parentId. A group listing also names the conversation:
        // groupId for a group chat, otherwise the two user ids.
        RequestParams params = new RequestParams();
        String url = "";
        if (sourceType.equals(PanManager.personalPanType)) {
            params.put("parentId", parentId);
            url = RequestHelper.withBaseUrl(action);
        } else if (sourceType.equals(PanManager.groupPanType)) {
            url = RequestHelper.withAltBaseUrl(action);
            params.put("parentId", parentId);
            // chatType must be non-null on this path, because equals is called on it.
            if(chatType.equals("group")) {
                params.put("groupId", groupId);
            } else {
                params.put("user1", userId1);
                params.put("user2", userId2);
            }
        }
        
        RequestHelper.getHttpClient().post(url, params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                // The loading dialog appears only on the first load.
                if (showLoading) {
                    loadingDialog.show();
                }
            }
            
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                try {
                    String errcode = response.getString("errcode");
                    String msg = response.getString("errmsg");
                    if ("0".equals(errcode)) {
                        categoryResponse = new CategoryResponse();
                        categoryResponse.parseJson(response);
                        // The list is refilled in place because the adapter holds this same list
                        // object.
                        fileList.clear();
                        fileList.addAll(categoryResponse.getmFileVOs());
                        // Ordering comes from FileVO's natural ordering.
                        Collections.sort(fileList);
                        // The first load always attaches a new adapter. A refresh only notifies
                        // the existing adapter, or creates one if none exists yet, for example
                        // when the first load was refused.
                        if (showLoading) {
                            adapter = new FileListAdapter(fileList);
                            listView.setAdapter(adapter);
                        } else if (adapter == null) {
                            adapter = new FileListAdapter(fileList);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onFailure(Throwable error, String content) {
                // A transport failure leaves the current list as it was and shows a fetch-failed
                // toast.
                ToastUtils.showToastRes(SnapApplication.appContext, R.string.online_disk_move_folder_fecth_failed);
            }
            
            @Override
            public void onFinish() {
                loadingDialog.dismiss();
                if(!showLoading) {
                    listView.onRefreshComplete();
                }
            }

        });
    }

    /**
     * Adapter over the activity's fileList: folder rows open a nested move screen for that folder,
     * while file rows are display only.
     */
    class FileListAdapter extends BaseAdapter {
        private List<FileVO> fileList = null;

        public FileListAdapter(List<FileVO> fileList) {
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            return fileList.size();
        }

        @Override
        public Object getItem(int position) {
            return fileList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View v;
            ViewHolder holder = null;
            final FileVO fileVo = fileList.get(position);
            // New rows are inflated once and their child views cached in a ViewHolder tag;
            // recycled rows reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                v = View.inflate(getActivity(), R.layout.item_category, null);
                holder.icon = (ImageView) v.findViewById(R.id.iv_fileimage);
                holder.nameView = (TextView) v.findViewById(R.id.tv_filename);
                holder.uploadTimeView = (TextView) v.findViewById(R.id.tv_filedate);
                holder.folderNameView = (TextView) v.findViewById(R.id.tv_foldername);
                holder.sizeView = (TextView) v.findViewById(R.id.tv_filesize);
                holder.moreIcon = (ImageView) v.findViewById(R.id.iv_filemore);
                holder.creatorView = (TextView) v.findViewById(R.id.tv_filecreator);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameView.setText(fileVo.getName());
            // Both name views get the same text; which of them is visible depends on the row type
            // and, for folders, the disk type.
            holder.folderNameView.setText(fileVo.getName());
            holder.uploadTimeView.setText(fileVo.getUploadTime());
            holder.creatorView.setText(fileVo.getCreatorName());
            holder.moreIcon.setVisibility(View.INVISIBLE);
            // When present, the size is a byte count string parsed with Long.parseLong, so it must
            // hold a decimal number.
            if (fileVo.getSizeInBytes() != null) {
                String size = com.neusoft.snap.utils.CommonUtils.formatSizeDetailed(Long.parseLong(fileVo.getSizeInBytes()));
                holder.sizeView.setText(size);
            } else {
                holder.sizeView.setText("");
            }

            if ("dir".equals(fileVo.getFileType())) {
                holder.icon.setImageResource(R.drawable.pan_dir_icon);
                // A personal folder shows its name in folderNameView and hides the creator; a
                // group folder shows nameView and the creator instead.
                if(TextUtils.equals(sourceType, PanManager.personalPanType)) {
                    holder.folderNameView.setVisibility(View.VISIBLE);
                    holder.nameView.setVisibility(View.INVISIBLE);
                    holder.creatorView.setVisibility(View.GONE);
                } else {
                    holder.folderNameView.setVisibility(View.INVISIBLE);
                    holder.nameView.setVisibility(View.VISIBLE);
                    holder.creatorView.setVisibility(View.VISIBLE);
                }
                // Folders have no size or upload time, so those views are hidden but keep their
                // space.
                holder.sizeView.setVisibility(View.INVISIBLE);
                holder.uploadTimeView.setVisibility(View.INVISIBLE);

                // The listener is set on every bind because rows are recycled. It forwards the
                // selection, disk context and batchMode so the nested screen can finish the same
                // move into the tapped folder.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), MoveFolderOrFileActivity.class);
                        intent.putExtra(PanManager.currentPathIdKey, fileList.get(position).getId());
                        intent.putExtra(PanManager.currentPathNameKey, fileList.get(position).getName());
                        intent.putExtra(PanManager.moveFileListKey, selectedFiles);
                        intent.putExtra(PanManager.panTypeKey, sourceType);
                        intent.putExtra(PanManager.msgTypeKey, chatType);
                        intent.putExtra(PanManager.groupIdKey, groupId);
                        intent.putExtra(PanManager.personalIdKey, userId1);
                        intent.putExtra(PanManager.targetUserIdKey, userId2);
                        intent.putExtra(PanManager.multiModeKey, batchMode);
                        startActivity(intent);
                    }
                });
            }

            // File rows show name, size and upload time but no creator, in both disk types.
            if ("file".equals(fileVo.getFileType())) {
                holder.folderNameView.setVisibility(View.GONE);
                holder.nameView.setVisibility(View.VISIBLE);
                holder.sizeView.setVisibility(View.VISIBLE);
                holder.uploadTimeView.setVisibility(View.VISIBLE);
                holder.creatorView.setVisibility(View.GONE);
                // Image files get a server thumbnail looked up by uid, with different thumbnail
                // URLs for personal and group disks; other files get an icon chosen by their type.
                if (ImageUtils.isImageFile(fileVo.getType())) {
                    String thumbnailUrl = "";
                    if (sourceType.equals(PanManager.personalPanType)) {
                        thumbnailUrl = ImUrls.getThumbnailUrl(fileList.get(position).getUid());
                    } else if (sourceType.equals(PanManager.groupPanType)) {
                        thumbnailUrl = ImUrls.getMobileThumbnailUrl(fileList.get(position).getUid());
                    }
                    if (thumbnailUrl != "") {
                        ImageLoadUtils.displayImage(thumbnailUrl, holder.icon);
                    }
                } else {
                    holder.icon.setImageResource(FileUtils.getFileIconResource(fileVo.getType()));
                }
                // Only folders can be opened as move targets.
                v.setClickable(false);
            }

            return v;
        }

        /**
         * Cached child views of one row, kept as the row view's tag.
         */
        class ViewHolder {
            ImageView icon;
            TextView nameView;
            TextView folderNameView;
            TextView uploadTimeView;
            TextView sizeView;
            TextView creatorView;
            ImageView moreIcon;
        }
    }

    /**
     * Closes only this screen and returns to the parent folder's move screen or to the screen that
     * started the move.
     */
    private void goBack() {
        finish();
    }

}
