/*
 * Shows and manages the shared file folder of a group chat or a one-to-one chat. It fetches the
 * folder listing from the server and shows it in a pull-to-refresh list, with a header list of
 * queued upload tasks, and lets the user sort, search, create folders, open a multi-select screen
 * and upload files. The launching intent supplies the owner type, chat ids, folder id and folder
 * name. loadFiles fills both allFiles and displayFiles, a search replaces only displayFiles, and
 * clearing the search box copies allFiles back. Picked files are either uploaded directly by
 * uploadFile, with progress shown in the title bar, or queued in UploadManager, whose UploadMsg
 * events update the header list; success events from other screens reload the current folder.
 */
package com.neusoft.snap.activities.onlinedisk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.neusoft.snap.adapter.FileListAdapter2;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupFileActivity extends BaseFileListActivtiy {

	/**
	 * Creator id from the intent; it is only handed on to FileListAdapter2.
	 */
	private String ownerId;
	private SearchEditText searchEdit;
	/**
	 * When equal to "group", requests send groupId; any other value sends user1 and user2 instead.
	 */
	private String ownerType;
	private PullToRefreshListViewGai listView;
	private RequestParams requestParams;
	private FileListAdapter2 fileAdapter;
	private Context context;
	private CategoryResponse response;
	private String fileListApi = "filelist";
	private String simpleUploadApi = "simpleupload";
	/**
	 * Id of the folder being shown, overwritten from the intent in onCreate; sent as parentId when
	 * listing and as pathId when uploading, and matched against a queued task's path before that
	 * task enters the header list.
	 */
	private String currentPathId = "0";

	/** 群聊的 groupId */
	private String groupId;

	/** 单聊的 user1Id 和 user2Id */
	private String user1Id;
	private String user2Id;
	/**
	 * Last full listing in the order the server returned it, kept apart from displayFiles so an
	 * emptied search box can restore the list without a new request.
	 */
	private ArrayList<FileVO> allFiles = new ArrayList<FileVO>();
	/**
	 * The list the adapter shows, and the one that is sorted, searched and passed to
	 * MultiFileActivity; it is cleared and refilled in place, so an adapter built on it picks up
	 * changes after notifyDataSetChanged.
	 */
	private ArrayList<FileVO> displayFiles = new ArrayList<FileVO>();
	private Dialog loadingDialog = null;
	/**
	 * Admin ids parsed from each listing or search response and passed to every adapter built
	 * here; each response appends to it.
	 */
	private List<String> adminIds = new ArrayList<String>();

	SnapTitleBar titleBar = null;

	/**
	 * Both permission flags default to true when the intent lacks them; false hides the upload
	 * button or the create-folder button.
	 */
	private boolean canUploadFile;
	private boolean canCreateFileDir;
	private String searchApi="search";
	private String searchKeyword="";
	/**
	 * Header holding the upload task list; removed from the list view while a search keyword is
	 * present and added back when the box is emptied.
	 */
	private View headerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_disk);
		ownerId = getIntent().getStringExtra(PanManager.creatorIdKey);
		user1Id = getIntent().getStringExtra(PanManager.personalIdKey);
		user2Id = getIntent().getStringExtra(PanManager.targetUserIdKey);
		groupId = getIntent().getStringExtra(PanManager.groupIdKey);
		ownerType = getIntent().getStringExtra(PanManager.msgTypeKey);
		currentPathId = getIntent().getStringExtra(PanManager.currentPathIdKey);
		title = getIntent().getStringExtra(PanManager.currentPathNameKey);
		canUploadFile = getIntent().getBooleanExtra("can_upload_file", true);
		canCreateFileDir = getIntent()
				.getBooleanExtra("can_create_file_dir", true);
		// Without pan permission only the title bar is set up, so views, listeners and the first
		// load never run and a dialog that cannot be cancelled is shown instead.
		if (UserProfileManager.getInstance().isPanPermitted()) {
			// UI组件
			initViews();

			// 绑定事件
			bindListeners();
			// 初始加载
			loadFiles(fileListApi, currentPathId, true);

		} else {
			initTitleBar();
			showTipCannotCancelDialog(getString(R.string.online_disk_no_auth));
		}

	}
	private LinearLayout operateLayout;
	private NoScrollListView headerUploadList;
	/**
	 * Static, so it is shared by every instance of this activity; set from the start of a direct
	 * upload until it succeeds, fails or is cancelled, and while set, picked files are not
	 * uploaded and the title bar's right button acts as a cancel button.
	 */
	private static boolean uploading;
	private RequestHandle uploadHandle;
	private UploadTaskAdapter uploadAdapter;
	/**
	 * Backs the header upload list; loadUploadTasks replaces the reference, while the adapter
	 * receives tasks through addTask.
	 */
	private List<UploadTaskVO> uploadTasks = new ArrayList<UploadTaskVO>();
	private void initViews() {
		operateLayout = (LinearLayout) findViewById(R.id.operate);
		titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
		titleBar.setTitle(title);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		if (!canUploadFile) {
			titleBar.hideRightLayout();
		}
		titleBar.setRightLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// During a direct upload the same button cancels the request instead of opening
				// the picker; onCancel of the upload handler then restores the title bar.
				if (uploading && uploadHandle != null) {
					uploadHandle.cancel(true);
					return;
				}
				ImageSelectorActivity.start(getActivity(), 9, 1, false, false, true, false);
				EventTracker.trackEvent("UPLOAD_FILE");
			}
		});
		searchEdit = (SearchEditText) findViewById(R.id.onlineDiskSearchEdt);
		context = this;
		loadingDialog = new LoadingDialog(this);
		listView = (PullToRefreshListViewGai) findViewById(R.id.mListView);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		sortLayout = (LinearLayout) findViewById(R.id.iv_file_sort);
		sortIcon = (ImageView) findViewById(R.id.file_sort_icon);
		multiButton = (TextView) findViewById(R.id.iv_file_multi);
		createButton = (TextView) findViewById(R.id.iv_file_create);
		rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnimation.setInterpolator(lin);

		if (!canCreateFileDir) {
			createButton.setVisibility(View.GONE);
		}
		
		// Inflated with the list view as layout parent but not attached, so the header gets
		// correct layout parameters before addHeaderView adds it.
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_online_disk,
				listView, false);
		headerUploadList=(NoScrollListView)headerView.findViewById(R.id.list_header_upload);
		uploadAdapter=new UploadTaskAdapter(getActivity(), uploadTasks);
		headerUploadList.setAdapter(uploadAdapter);
		listView.addHeaderView(headerView);
	}

	private void initTitleBar() {
		titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
		titleBar.setTitle(title);
	}

	private void bindListeners() {
		// A pull refresh loads with showLoading false, so no loading dialog appears and onFinish
		// ends the refresh animation.
		listView.setOnRefreshListener(new PullToRefreshListViewGai.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadFiles(fileListApi, currentPathId, false);
			}
		});

		createButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), CreateFolderActivity.class);
				intent.putExtra(PanManager.currentPathIdKey, currentPathId);
				intent.putExtra(PanManager.panTypeKey, PanManager.groupPanType);
				intent.putExtra(PanManager.msgTypeKey, ownerType);
				intent.putExtra(PanManager.groupIdKey, groupId);
				intent.putExtra(PanManager.personalIdKey, user1Id);
				intent.putExtra(PanManager.targetUserIdKey, user2Id);
				startActivity(intent);
			}
		});

		sortLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sortIcon.startAnimation(rotateAnimation);
				// Flips the inherited sortOrder between the two keys; any other value is left
				// unchanged and sortFiles then does no sorting.
				if (sortOrder.equals(PanManager.sortDescKey)) {
					sortOrder = PanManager.sortAscKey;
				} else if (sortOrder.equals(PanManager.sortAscKey)) {
					sortOrder = PanManager.sortDescKey;
				}
				sortFiles();

			}
		});

		multiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (displayFiles.size() == 0) {
					return;
				}
				Intent intent = new Intent(GroupFileActivity.this, MultiFileActivity.class);
				intent.putExtra(PanManager.multiFileListKey, displayFiles);
				intent.putExtra(PanManager.currentPathNameKey, title);
				intent.putExtra(PanManager.panTypeKey, PanManager.groupPanType);
				intent.putExtra(PanManager.currentPathIdKey, currentPathId);
				intent.putExtra(PanManager.msgTypeKey, ownerType);
				intent.putExtra(PanManager.groupIdKey, groupId);
				intent.putExtra(PanManager.personalIdKey, user1Id);
				intent.putExtra(PanManager.targetUserIdKey, user2Id);

				startActivity(intent);
			}
		});

		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			// The arrow is set when the rotation ends: descending order shows the up arrow and
			// ascending order the down arrow.
			@Override
			public void onAnimationEnd(Animation arg0) {
				sortIcon.clearAnimation();
				if (sortOrder.equals(PanManager.sortDescKey)) {
					sortIcon.setBackgroundResource(R.drawable.time_sort_up_arrow);
				} else if (sortOrder.equals(PanManager.sortAscKey)) {
					sortIcon.setBackgroundResource(R.drawable.time_sort_down_arrow);
				}
			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, so each change to a non-empty keyword sends a new search
				// request.
				searchKeyword=s.toString();				
				if(!TextUtils.isEmpty(searchKeyword)){
					listView.removeHeaderView(headerView);
					titleBar.hideRightLayout();
					operateLayout.setVisibility(View.GONE);
					searchFiles(searchApi, true, searchKeyword);
				}else{
					// An empty keyword restores the browse state: header, upload button (only when
					// allowed), operation bar and the full unsorted listing from allFiles.
					if(headerView!=null){
						listView.addHeaderView(headerView);
					}
					if (canUploadFile) {
						titleBar.showRightLayout();
					}
					operateLayout.setVisibility(View.VISIBLE);
					displayFiles.clear();
					displayFiles.addAll(allFiles);
				    // The adapter may not exist yet if no listing or search has succeeded, so it
				    // is built here on displayFiles.
				    if(fileAdapter==null){
						fileAdapter = new FileListAdapter2(context, displayFiles,ownerType,user1Id, user2Id, groupId, ownerId, adminIds);
						listView.setAdapter(fileAdapter);						
					}else{
						fileAdapter.setSearching(false);
						fileAdapter.notifyDataSetChanged();
					}
				}
			}
		});

	}

	@UIEventHandler(UIEventType.GroupExitMsg)
	public void eventOnGroupExit(UIEvent event) {
		String msg = (String) event.getData("group_exit_reason_msg");
		// Only an exit from the group whose folder is shown opens the dialog.
		if(TextUtils.equals((String)event.getData("groupId"), groupId)){
            showGroupChangeInfoDialog(msg);
		}
	}
	
	/**
	 * Re-sorts displayFiles in place by upload time using the comparator for the current order;
	 * does nothing when the list is empty or no adapter exists yet.
	 */
	private void sortFiles() {
		if (displayFiles.size() == 0 ||fileAdapter==null) {
			return;
		}
		if (sortOrder.equals(PanManager.sortDescKey)) {
			Collections.sort(displayFiles, new UploadTimeDescNaturalComparator());
		} else if (sortOrder.equals(PanManager.sortAscKey)) {
			Collections.sort(displayFiles, new UploadTimeAscComparator());
		}
		fileAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request code 1 returns a local path in the "filePath" extra; nothing is uploaded
			// while a direct upload is running.
			case 1:// 文件
				if (data != null) {
					String filePath = data.getStringExtra("filePath");
					if (com.neusoft.nmaf.contact.CommonUtils.isBlank(filePath)) {
						Toast.makeText(this,
								getString(R.string.online_disk_file_not_finded),
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (!uploading) {
						File file = new File(filePath);
						// Quota check. sizeLimit and totalUsed hold the last listing's values,
						// both in bytes. A file larger than the
						// remaining space is refused, e.g. limit 1073741824 minus used 1000000000
						// leaves 73741824, so a 100 MB file is rejected. The check is skipped
						// while sizeLimit is -1.
						if (file.length() > (sizeLimit - totalUsed)
								&& sizeLimit != -1) {
							ToastUtils
									.showToastOnUiThread(
											this,
											this.getResources().getString(
													R.string.pan_out_of_limit));
							return;
						}
						// After the quota check, a file over PanManager.MAX_FILE_SIZE is refused
						// even when quota remains.
						if(file.length() > PanManager.MAX_FILE_SIZE){
							ToastUtils.showToastOnUiThread(this,this.getResources().getString(R.string.pan_file_size_out_of_limit_cannot_upload));
							break;
						}
						uploadFile(simpleUploadApi, currentPathId, new File(filePath));
					}
				}
				break;
			// Request code 2 returns a content URI that FileUtils converts to a path; the same
			// quota and size checks apply before the direct upload.
			case 2:// 图片

				if (data != null && !uploading) {
					String path = FileUtils.getPathFromUri(data.getData());
					if (com.neusoft.nmaf.contact.CommonUtils.isBlank(path)) {
						Toast.makeText(this, getString(R.string.chat_no_pic),
								Toast.LENGTH_SHORT).show();
						return;
					}
					File file = new File(path);
					if (file.length() > (sizeLimit - totalUsed)
							&& sizeLimit != -1) {
						ToastUtils
								.showToastOnUiThread(this, this.getResources()
										.getString(R.string.pan_out_of_limit));
						return;
					}
					if(file.length() > PanManager.MAX_FILE_SIZE){
						ToastUtils.showToastOnUiThread(this,this.getResources().getString(R.string.pan_file_size_out_of_limit_cannot_upload));
						break;
					}
					uploadFile(simpleUploadApi, currentPathId, new File(path));
				}
				break;
			// Request code 66 returns a list of paths in "outputList"; each non-empty path becomes
			// a queued upload task instead of a direct upload, so these are not blocked by the
			// uploading flag.
			case 66:
				if(data == null){
					return;
				}
				ArrayList<String> selectedPics = (ArrayList<String>) data.getSerializableExtra("outputList");
				if(selectedPics != null && selectedPics.size() > 0){
					for(String filePath:selectedPics){
						if(TextUtils.isEmpty(filePath)){
							continue;
						}
						RequestParams params = new RequestParams();
						File file=new File(filePath);
						params.put("pathId", currentPathId);
		                try {
		    				params.put("mfiles", file);
		    			} catch (FileNotFoundException e) {
		    				e.printStackTrace();
		    			}
		                if(ownerType.equals("group")){
		                	params.put("groupId", groupId);
		                }else{
		                	params.put("user1", user1Id);
		    				params.put("user2", user2Id);
		                }
	                	// The task target is user2Id only when ownerType equals "user", otherwise
	                	// groupId, the same rule loadUploadTasks uses to look tasks up.
	                	String targetId=user2Id;
	                	if(!TextUtils.equals("user",ownerType)){
	                		targetId=groupId;
	                	}
	                	// The task is queued for upload, stored in the database so loadUploadTasks
	                	// can restore it, and announced with uploadMsgType 6 so eventOnUploadMsg
	                	// adds it to the header list of this folder.
	                	UploadTaskVO task=new UploadTaskVO(targetId, ownerType, ImUrls.getSimpleUploadBaseUrl(), params, filePath, file.getName(), currentPathId);
	                	UploadManager.getInstance();
	                	UploadManager.enqueue(task);
	                	SnapDBManager.getInstance(SnapApplication.getInstance()).saveUploadTask(task);
	                	UIEvent progressEvent = new UIEvent();
	        			progressEvent.setType(UIEventType.UploadMsg);
	        			progressEvent.putData("uploadMsgType", 6);
						progressEvent.putData("uploadJob", task);
						UIEventManager.getInstance().broadcast(progressEvent);
					}
				}
			}
		}

	}
	/**
	 * Posts one file to the upload API as a multipart request, with groupId or the two user ids
	 * chosen by ownerType; returns early with a toast when there is no network.
	 */
	private void uploadFile(String api, String pid, File file) {

		if (!NetworkUtils.isNetworkAvailable()) {
			Toast.makeText(context, this.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			return;
		}

		requestParams = new RequestParams();
		
		requestParams.put("pathId", pid);
        try {
			requestParams.put("mfiles", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
        if(ownerType.equals("group")){
        	requestParams.put("groupId", groupId);
        }else{
        	requestParams.put("user1", user1Id);
			requestParams.put("user2", user2Id);
        }
        // One event object is reused for every progress notice of this upload and for the final
        // notice from onFinish, with "type" overwritten each time.
        final UIEvent progressEvent = new UIEvent();
		progressEvent.setType(UIEventType.UploadProgressNotice);
		// The handle is kept so the title bar's right button can cancel this request.
		uploadHandle = RequestHelper.postToAltBaseUrl(api, requestParams, new JsonResponseHandler() {
			@Override
			public void onStart() {
				uploading = true;
				titleBar.setRightLayoutText(getString(R.string.cancel));
			}

			@Override
			public void onCancel() {
				uploading = false;
				titleBar.setTitle(title);
				titleBar.setRightLayoutText("");
				titleBar.setRightLayoutDrawable(android.support.v4.content.res.ResourcesCompat.getDrawable(
						getResources(), R.drawable.pan_upload, null));
				ToastUtils.showToastOnUiThread(GroupFileActivity.this, getString(R.string.online_disk_cancel_success));
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// Reports where bytesWritten exceeds totalSize are ignored.
				if (bytesWritten > totalSize) {
					return;
				}
				// For example, 512 of 2048 bytes gives 512 * 1.0 / 2048 * 100 = 25.0, shown as 25
				// followed by "%" in the title.
				int progress = (int) (bytesWritten * 1.0 / totalSize * 100);
				titleBar.setTitle(String.format(getString(R.string.obline_disk_progress), String.valueOf(progress)) + "%");
				progressEvent.putData("type", 2);
				progressEvent.putData("progressMsg", String.format(getString(R.string.obline_disk_progress), String.valueOf(progress)));
				UIEventManager.getInstance().broadcast(progressEvent);
			}

			@Override
			public void onSuccess(int code, JSONObject response) {
				super.onSuccess(code, response);
				try {
					String errcode = response.getString("errcode");
					String errmsg = response.getString("errmsg");
					// The title bar is reset before errcode is checked, so it returns to normal
					// whether the server accepted the file or not.
					uploading = false;
					titleBar.setTitle(title);
					titleBar.setRightLayoutText("");
					titleBar.setRightLayoutDrawable(android.support.v4.content.res.ResourcesCompat.getDrawable(
							getResources(), R.drawable.pan_upload, null));
					titleBar.setRightLayoutEnabled(true);
					// On errcode "0" the folder is reloaded with the loading dialog and
					// UpdateTeamMainMsg is broadcast; any other code shows the server's errmsg.
					if ("0".equals(errcode)) {
						Toast.makeText(context, getString(R.string.online_disk_upload_and_save_success),Toast.LENGTH_SHORT).show();
						loadFiles(fileListApi, currentPathId, true);
						UIEvent event = new UIEvent();
						event.setType(UIEventType.UpdateTeamMainMsg);
						UIEventManager.getInstance().broadcast(event);
					} else {

						Toast.makeText(context, errmsg,Toast.LENGTH_SHORT).show();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable arg0, String response) {
				Log.i("tag", response);
				// A transport failure resets the same title bar state as success, so a new upload
				// can start.
				uploading = false;
				titleBar.setTitle(title);
				titleBar.setRightLayoutText("");
				titleBar.setRightLayoutDrawable(android.support.v4.content.res.ResourcesCompat.getDrawable(
						getResources(), R.drawable.pan_upload, null));
				titleBar.setRightLayoutEnabled(true);
				Toast.makeText(context, getString(R.string.online_disk_upload_failed),Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onFinish() {
				// Type 3 is broadcast when the request finishes, after success or failure.
				progressEvent.putData("type", 3);
				UIEventManager.getInstance().broadcast(progressEvent);
			}
		});
	}
	/**
	 * Searches by keyword across the group's or the two users' files and shows the matches in
	 * displayFiles; allFiles is left untouched so the listing can be restored.
	 */
	private void searchFiles(String api, final boolean showLoading, final String key){
		if (!NetworkUtils.isNetworkAvailable()) {
			if(!showLoading){
				listView.onRefreshComplete();
			}
			Toast.makeText(context, this.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			return;
		}
		requestParams = new RequestParams();
		requestParams.put("k", key);
		if(ownerType.equals("group")){
        	requestParams.put("groupId", groupId);
        }else{
        	requestParams.put("user1", user1Id);
			requestParams.put("user2", user2Id);
        }
		RequestHelper.getFromAltUrl(api, requestParams, new JsonResponseHandler() {
			@Override
			public void onStart() {
				if(showLoading){					
					loadingDialog.show();
				}
			}

			@Override
			public void onSuccess(int code, JSONObject response) {
				super.onSuccess(code, response);
				try {
					String errcode = response.getString("errcode");
					String errmsg = response.getString("errmsg");
					// A non-empty "admins" string is parsed as a JSON array and each entry is
					// appended to adminIds.
					String admins = response.getString("admins");
					if (!TextUtils.isEmpty(admins)) {
						JSONArray adminsArray = new JSONArray(admins);
						for (int i = 0; i < adminsArray.length(); i++) {
							adminIds.add(adminsArray.get(i).toString());
						}
					}
					if ("0".equals(errcode)) {
						GroupFileActivity.this.response = new CategoryResponse();
						GroupFileActivity.this.response.parseJson(response);
						displayFiles.clear();
						displayFiles.addAll(GroupFileActivity.this.response.getmFileVOs());
						// Search results are sorted by FileVO's natural order, not by the current
						// sortOrder.
						Collections.sort(displayFiles);
						if(fileAdapter==null){
							fileAdapter = new FileListAdapter2(context,
									displayFiles,ownerType, user1Id, user2Id, groupId,
									ownerId, adminIds);
							fileAdapter.setSearchKeyword(key);
							listView.setAdapter(fileAdapter);							
						}else{
							// The keyword is passed to the adapter before refreshing, whether the
							// adapter is new or reused.
							fileAdapter.setSearchKeyword(key);
							fileAdapter.notifyDataSetChanged();
						}
						// The empty-result toast comes after the adapter refresh, so the list
						// already shows no entries.
						if (displayFiles == null|| displayFiles.size() == 0) {
							ToastUtils.showToastOnUiThread(GroupFileActivity.this,getString(R.string.online_disk_empty_data));
							return;
						}
					} else {
						ToastUtils.showToastOnUiThread(GroupFileActivity.this, errmsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable arg0, String response) {
				Toast.makeText(context,
						getString(R.string.online_disk_fetch_failed),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				loadingDialog.dismiss();
				if(!showLoading){					
					listView.onRefreshComplete();
				}
			}
		});
	}
	/**
	 * Reads the stored upload tasks for this chat target and folder, queues each again in
	 * UploadManager and adds it to the header list.
	 */
	public void loadUploadTasks(){
		String targetId=user2Id;
		if(!TextUtils.equals("user", ownerType)){
			targetId=groupId;
		}
		uploadTasks=SnapDBManager.getInstance(SnapApplication.getInstance()).getUploadTasks(targetId, ownerType,currentPathId);
		if(uploadTasks!=null&&uploadAdapter!=null){
			for(UploadTaskVO vo:uploadTasks){
				UploadManager.getInstance();
				UploadManager.enqueue(vo);
	            uploadAdapter.addTask(vo);
			}
		}
	}
	private void loadFiles(String api, String pid, final boolean showLoading) {
		// Stored tasks are restored before the network check, so they appear in the header even
		// when offline.
		loadUploadTasks();
		if (!NetworkUtils.isNetworkAvailable()) {
			if(!showLoading){
				listView.onRefreshComplete();
			}
			Toast.makeText(context, this.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			return;
		}
		requestParams = new RequestParams();
		requestParams.put("parentId", pid);
		if(ownerType.equals("group")){
        	requestParams.put("groupId", groupId);
        }else{
        	requestParams.put("user1", user1Id);
			requestParams.put("user2", user2Id);
        }
		RequestHelper.getFromAltUrl(api, requestParams,
				new JsonResponseHandler() {
					@Override
					public void onStart() {
						if(showLoading){							
							loadingDialog.show();
						}
					}

					@Override
					public void onSuccess(int code, JSONObject response) {
						super.onSuccess(code, response);
						try {
							// A missing errcode reads as -1 and so falls into the error branch.
							int errcode = JsonUtils.getInt(response, "errcode",
									-1);
							String errmsg = response.getString("errmsg");
							String admins = response.getString("admins");
							if (!TextUtils.isEmpty(admins)) {
								JSONArray adminsArray = new JSONArray(admins);
								for (int i = 0; i < adminsArray.length(); i++) {
									adminIds.add(adminsArray.get(i).toString());
								}
							}
							if (errcode == 0) {
								long limit = JsonUtils.getLong(response, "sizeLimit");
								// sizeLimit and totalUsed keep the last listing's values for the
								// quota check in onActivityResult.
								sizeLimit = limit;
								long curFolderSize = JsonUtils.getLong(response,
										"totalUsed");
								totalUsed = curFolderSize;
								// The limit is shown in gigabytes with one decimal, e.g.
								// 2147483648 bytes / 1024 / 1024 / 1024 = 2.0, giving "2.0G" after
								// the formatted used size.
								DecimalFormat df = new DecimalFormat("###0.0");
								String limitStr = df
										.format((float) limit / 1024f / 1024f/1024f)
										+ "G";
								titleBar.setTitle(title
										+ "("
										+ CommonUtils
												.formatSize(curFolderSize) + "/"
										+ limitStr + ")");
								GroupFileActivity.this.response = new CategoryResponse();
								GroupFileActivity.this.response.parseJson(response);
								displayFiles.clear();
								displayFiles.addAll(GroupFileActivity.this.response.getmFileVOs());
								// allFiles is copied before displayFiles is sorted, so it keeps
								// the server's order.
								allFiles.clear();
								allFiles.addAll(displayFiles);
								Collections.sort(displayFiles);
								// A pull refresh reuses the existing adapter and clears its search
								// state; a load with the dialog builds a new adapter each time.
								if (!showLoading) {
									if(fileAdapter==null){
										fileAdapter = new FileListAdapter2(context,
												displayFiles,ownerType, user1Id, user2Id, groupId,
												ownerId, adminIds);
										listView.setAdapter(fileAdapter);
										fileAdapter.notifyDataSetChanged();
									}else{
										fileAdapter.setSearching(false);
										fileAdapter.notifyDataSetChanged();
									}
								} else {
									fileAdapter = new FileListAdapter2(context,
											displayFiles,ownerType, user1Id, user2Id, groupId,
											ownerId, adminIds);
									listView.setAdapter(fileAdapter);
								}
							} else {
								// Error code 4020 revokes the stored pan permission and shows the
								// no-permission dialog; other codes show errmsg.
								if (PanManager.ErrorCodes.errorCode4020 == errcode) {
									UserProfileManager.getInstance()
											.setPanPermit("0");
									showTipCannotCancelDialog(getString(R.string.online_disk_no_auth));
								} else {
									ToastUtils.showToastOnUiThread(GroupFileActivity.this, errmsg);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable arg0, String response) {
						Toast.makeText(context,
								getString(R.string.online_disk_fetch_failed),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						loadingDialog.dismiss();
						if(!showLoading){							
							listView.onRefreshComplete();
						}
					}
				});
	}

	/**
	 * Success events from the create-folder, rename, delete, move and multi-delete screens each
	 * reload the current folder with the loading dialog.
	 */
	@UIEventHandler(UIEventType.CreateFolderSuccess)
	public void eventOnCreateFolderSuccess(UIEvent event) {
		loadFiles(fileListApi, currentPathId, true);
	}

	@UIEventHandler(UIEventType.RenameFileSuccess)
	public void eventOnRenameFileSuccess(UIEvent event) {
		loadFiles(fileListApi, currentPathId, true);
	}

	@UIEventHandler(UIEventType.DeleteFileSuccess)
	public void eventOnDeleteFileSuccess(UIEvent event) {
		loadFiles(fileListApi, currentPathId, true);
	}

	@UIEventHandler(UIEventType.PanMoveSuccess)
	public void eventOnPanMoveSuccess(UIEvent event) {
		loadFiles(fileListApi, currentPathId, true);
	}

	@UIEventHandler(UIEventType.MultiDeleteFileSuccess)
	public void eventOnMultiDeleteFileSuccess(UIEvent event) {
		loadFiles(fileListApi, currentPathId, true);
	}

	@UIEventHandler(UIEventType.UploadProgressNotice)
	public void eventOnUploadProgress(UIEvent event) {

	}

	/**
	 * Applies queued-upload events to the header list: 6 adds a new task of this folder, 2 updates
	 * a task's progress, 4 marks a task with a message, 3 removes a finished task and reloads, and
	 * 5 only refreshes the list.
	 */
	@UIEventHandler(UIEventType.UploadMsg)
	public void eventOnUploadMsg(UIEvent event) {
		int type = event.getInt("uploadMsgType");
		if(6==type){
			UploadTaskVO vo=(UploadTaskVO) event.getData("uploadJob");
			if(vo!=null&&uploadAdapter!=null&&TextUtils.equals(currentPathId, vo.getUploadPathID())){
				uploadAdapter.addTask(vo);
			}
		}else if(2==type){
			String jobId=(String) event.getData("uploadId");
			int progress=(Integer)event.getData("uploadProgress");
			if(uploadAdapter!=null){
				uploadAdapter.updateTaskState(2, jobId, progress, "");
			}
		}else if(4==type){
			String jobId = (String) event.getData("uploadId");
			String msg= (String) event.getData("uploadMsg");
			if(jobId!=null&&uploadAdapter!=null){
				uploadAdapter.updateTaskState(4, jobId, 0, msg);
			}
		}else if(3==type){
			String jobId = (String) event.getData("uploadId");
			if(uploadAdapter!=null){
				uploadAdapter.removeTask(jobId);
			}
			// A finished job's request handle is dropped from the registry, UploadImageSuccess is
			// broadcast, and the listing is reloaded so the new file shows.
			UploadRequestRegistry.requestHandles.remove(jobId);
			UIEvent message=new UIEvent(UIEventType.UploadImageSuccess);
			UIEventManager.getInstance().broadcast(message);
			loadFiles(fileListApi, currentPathId, true);
		}else if(5==type){
			if(uploadAdapter!=null){
				uploadAdapter.notifyDataSetChanged();
			}
		}
	}
}
