/*
 * Shows one folder of an online disk as a pull-to-refresh list, with the in-progress upload tasks
 * in a list header above the files. Loading, sorting, searching, deleting and activity results are
 * passed to a PersonalOnlineDiskPresenter, which reports back through the PersonalDiskView
 * callbacks. The folder context (disk type, folder id, user ids) arrives as intent extras and is
 * kept in inherited fields. Every presenter call and every child-folder launch passes those fields
 * on. Upload progress arrives as UploadMsg UI events, which update the header adapter. A finished
 * upload reloads the file list.
 */
package com.neusoft.snap.onlinedisk.personalonlinedisk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.nmaf.contact.PanManager;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.activities.onlinedisk.CreateFolderActivity;
import com.neusoft.snap.activities.onlinedisk.FileDetailActivity;
import com.neusoft.snap.activities.onlinedisk.MoveFolderOrFileActivity;
import com.neusoft.snap.image.ImagePagerActivity;
import com.neusoft.snap.onlinedisk.OnlineDiskFileAdapter;
import com.neusoft.snap.onlinedisk.common.OnlineDiskConstants;
import com.neusoft.snap.onlinedisk.base.BaseOnlineDiskActivity;
import com.neusoft.snap.onlinedisk.multiselect.MultiSelectActivity;
import com.neusoft.snap.onlinedisk.rename.ReNameActivity;
import com.neusoft.snap.upload.UploadRequestRegistry;
import com.neusoft.snap.upload.UploadTaskAdapter;
import com.neusoft.snap.upload.UploadTaskVO;
import com.neusoft.snap.utils.CommonUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.NoScrollListView;
import com.neusoft.snap.views.PullToRefreshListViewGai;
import com.neusoft.snap.views.SearchEditText;
import com.neusoft.snap.vo.FileVO;
import com.yongchun.library.view.ImageSelectorActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人网盘页面
 */
public class PersonalOnlineDiskActivity extends BaseOnlineDiskActivity implements OnClickListener,
		PersonalOnlineDiskContract.PersonalDiskView {
	private SnapTitleBar titleBar;
	private PullToRefreshListViewGai listView;
	private SearchEditText searchEdit;
	private View sortLayout;
	private ImageView sortIcon;
	private Animation rotateAnimation;
	private TextView multiSelectText;
	private TextView createText;
	private OnlineDiskFileAdapter fileAdapter;
	/**
	 * When opening a subfolder, this flag is passed on to the new page unchanged.
	 */
	private boolean selectMode = false; // 判断是选择模块，还是作为消息从云盘选择
	private View operateLayout;
	private View uploadHeader;
	private NoScrollListView uploadListView;
	/**
	 * Starts empty and is filled only by upload events and showUploadTask.
	 */
	private UploadTaskAdapter uploadAdapter; // 上传中的任务
	/**
	 * Created on first use and then reused for every delete confirmation.
	 */
	private ConfirmDialog deleteDialog;

	/**
	 * Opening an item goes by its file type. A "dir" opens a new page of this activity for that
	 * folder, with the current context carried over. An image "file" opens a pager with just its
	 * download URL. Any other "file" opens the detail page. Items of any other type do nothing.
	 */
	private OnlineDiskFileAdapter.FileActionListener fileItemListener = new OnlineDiskFileAdapter.FileActionListener() {
		@Override
		public void onItemClick(View view, FileVO fileVO, int position) {
			if (fileVO != null) {
				if (TextUtils.equals("dir", fileVO.getFileType())) {
					// Passes this page's own context fields through, so the child folder loads
					// with the same disk type and user ids.
					PersonalOnlineDiskActivity.start(getActivity(), fileVO.getId(), fileVO.getName(), fileName, selectMode, fileUid,
							fileSize, chatType, currentUserId, targetUserId);
				} else if (TextUtils.equals("file", fileVO.getFileType())) {
					if (ImageUtils.isImageFile(fileVO.getType())) {
						//获取图片路径
						List<String> urls = new ArrayList<>();
						urls.add(ImUrls.getDownloadUrl(fileVO.getUid()).toString());
						String[] imageUrls = urls.toArray(new String[urls.size()]);

						Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
						intent.putExtra("image_urls", imageUrls);
						// The pager gets a single URL, so the start index is always 0.
						intent.putExtra("position", 0);
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(getActivity(), FileDetailActivity.class);
						Bundle bundle = new Bundle();
						// The owner name is added only when a current user exists, so the detail
						// page may get no "ownerName".
						if (null != UserProfileManager.getInstance().getCurrentUser()) {
							bundle.putString("ownerName", UserProfileManager.getInstance().getCurrentUser().getUserName());
						}
						bundle.putSerializable("fileVO", fileVO);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		}

		@Override
		public void onItemMoreClick(View view, FileVO fileVO, int position) {
			if (fileVO != null) {
				showOperateDialog(fileVO);
			}
		}
	};

	@Override
	public com.neusoft.androidlib.mvp.BasePresenter createPresenter() {
		return newPresenter();
	}

	/**
	 * The order matters: views must exist before listeners are bound, and rotateAnimation is
	 * created in initViews before bindListeners adds its listener. Extras are read last, because
	 * that step sets the title and starts the loads.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.online_disk_act);
		initViews();
		bindListeners();
		readIntentExtras(savedInstanceState);
	}

	/**
	 * Each key is the one start() writes for a parameter, not the field's name. For example,
	 * start()'s typeName goes under "onlineDiskType" and lands in fileName, and its chatType goes
	 * under "creatorId" and lands in chatType. The savedInstanceState argument is not used. Disk
	 * info and the file list are both requested with refresh false.
	 */
	public void readIntentExtras(Bundle savedInstanceState) {
		fileId = getIntent().getStringExtra("mCurrentPathId");
		shareId = getIntent().getStringExtra("mCurrentPathName");
		selectMode = getIntent().getBooleanExtra("selectMode", false);
		fileName = getIntent().getStringExtra("onlineDiskType");
		fileUid = getIntent().getStringExtra("chatType");
		fileSize = getIntent().getStringExtra("groupId");
		chatType = getIntent().getStringExtra("creatorId");
		currentUserId = getIntent().getStringExtra("currentUserId");
		targetUserId = getIntent().getStringExtra("targetUserId");

		// Shows the folder name until updateStorage replaces the title with one that includes the
		// usage figures.
		titleBar.setTitle(shareId);
		((PersonalOnlineDiskPresenter) presenter).loadDiskInfo(fileName, fileId, fileUid, fileSize, currentUserId, targetUserId);
		((PersonalOnlineDiskPresenter) presenter).loadFiles(fileName, fileId, fileUid, fileSize, currentUserId, targetUserId, false);
	}

	public void initViews() {
		titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
		searchEdit = (SearchEditText) findViewById(R.id.search_edt);
		sortLayout = findViewById(R.id.online_disk_sort_layout);
		sortIcon = (ImageView) findViewById(R.id.file_sort_icon);
		multiSelectText = (TextView) findViewById(R.id.online_disk_multi_tv);
		createText = (TextView) findViewById(R.id.online_disk_create_tv);
		listView = (PullToRefreshListViewGai) findViewById(R.id.online_disk_file_list);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		operateLayout = findViewById(R.id.online_disk_operate_layout);
		// The header is inflated with the list as parent but not attached, then added as a list
		// header below. Search mode removes it and normal mode adds it back.
		uploadHeader = LayoutInflater.from(getActivity()).inflate(R.layout.online_disk_upload_header, listView, false);
		uploadListView = (NoScrollListView)uploadHeader.findViewById(R.id.online_disk_upload_listview);
		uploadAdapter = new UploadTaskAdapter(getActivity(), new ArrayList<UploadTaskVO>(0));
		uploadListView.setAdapter(uploadAdapter);
		listView.addHeaderView(uploadHeader);
		initAnimation();
	}

	/**
	 *  排序动画
	 */
	private void initAnimation() {
		rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnimation.setInterpolator(lin);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	public void bindListeners() {
		titleBar.setLeftLayoutClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleBar.setRightLayoutClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any result from the picker comes back through onActivityResult, which forwards
				// it to the presenter.
				ImageSelectorActivity.start(getActivity(), 9, 1, false, false, true,false);
			}
		});
		// A pull refresh reloads with refresh true, so hideLoading(true) ends the pull indicator
		// rather than the loading view.
		listView.setOnRefreshListener(new PullToRefreshListViewGai.OnRefreshListener() {
			@Override
			public void onRefresh() {
				((PersonalOnlineDiskPresenter)presenter).loadFiles(fileName,fileId,fileUid,fileSize,currentUserId,targetUserId,true);
			}
		});
		sortLayout.setOnClickListener(this);
		createText.setOnClickListener(this);
		multiSelectText.setOnClickListener(this);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the text brings back the upload header and action bar, and shows the
				// presenter's cached list without a new request. Any other text hides them and
				// asks the presenter to search.
				if (TextUtils.isEmpty(s)) {
					showNormalMode();
					showFiles(((PersonalOnlineDiskPresenter)presenter).getFiles());
				} else {
					showSearchMode();
					((PersonalOnlineDiskPresenter)presenter).searchFiles(fileName,s.toString(),fileUid,fileSize,currentUserId,targetUserId);
				}
			}
		});


		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				sortIcon.clearAnimation();
				sortIcon.setBackgroundResource(TextUtils.equals(OnlineDiskConstants.SORT_ASC, diskMode) ? R.drawable.time_sort_down_arrow : R.drawable.time_sort_up_arrow);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

	}

	public  PersonalOnlineDiskPresenter newPresenter(){
		return new PersonalOnlineDiskPresenter();
	}

	@Override
	public void onClick(View v) {
		// Create folder uses the group pan type only when fileName is "onlineDiskGroup". Otherwise
		// it uses the personal pan type.
		switch (v.getId()) {
			case R.id.online_disk_sort_layout:
				sortIcon.startAnimation(rotateAnimation);
				((PersonalOnlineDiskPresenter)presenter).sortFiles(diskMode);
				diskMode = TextUtils.equals(OnlineDiskConstants.SORT_ASC, diskMode) ? OnlineDiskConstants.SORT_DESC
						: OnlineDiskConstants.SORT_ASC;
				break;
			case R.id.online_disk_create_tv:
				Intent intent = new Intent(getActivity(), CreateFolderActivity.class);
				intent.putExtra(PanManager.currentPathIdKey, fileId);
				intent.putExtra(PanManager.panTypeKey, TextUtils.equals("onlineDiskGroup", fileName) ? PanManager.groupPanType : PanManager.personalPanType);
				startActivity(intent);
				break;
			case R.id.online_disk_multi_tv:
				// 进入多选页面
				if(((PersonalOnlineDiskPresenter)presenter).getFiles() == null || ((PersonalOnlineDiskPresenter)presenter).getFiles().isEmpty()) {
					return;
				}
				MultiSelectActivity.start(getActivity(), ((PersonalOnlineDiskPresenter)presenter).getFiles(),fileId,shareId,fileName,fileUid,fileSize,chatType,currentUserId,targetUserId);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		((PersonalOnlineDiskPresenter)presenter).handleActivityResult(requestCode,resultCode,data,fileName,fileId,fileUid,fileSize,currentUserId,targetUserId);
	}

	/**
	 * Each event carries an int type. 6 adds a task, but only if it targets the folder shown here.
	 * 2 sets a task's progress. 4 marks a task failed, with the message and progress 0. 3 removes
	 * the task from the adapter and from UploadRequestRegistry, then reloads the files. 5 just
	 * redraws the upload list.
	 */
	@UIEventHandler(UIEventType.UploadMsg)
	public void eventOnUploadMsg(final UIEvent event) {
		// 上传反馈信息，刷新文件
		int uploadMsgType = event.getInt("uploadMsgType");
		// 文件上传任务增加
		if (6 == uploadMsgType) {
			// 上传到当前目录才能看到
			UploadTaskVO upload = (UploadTaskVO) event.getData("uploadJob");
			if(upload != null && uploadAdapter != null && TextUtils.equals(fileId, upload.getUploadPathID())) {
				uploadAdapter.addTask(upload);
			}
		} else if (2 == uploadMsgType) {
			String uploadId = (String) event.getData("uploadId");
			// The cast to Integer unboxes, so the event must carry "uploadProgress" with type 2.
			int uploadProgress = (Integer) event.getData("uploadProgress");
			if(uploadAdapter != null) {
				uploadAdapter.updateTaskState(2, uploadId, uploadProgress, "");
			}
		} else if (4 == uploadMsgType) {
			String uploadId = (String) event.getData("uploadId");
			String errorMsg = (String)event.getData("uploadMsg");
			if(uploadId != null && uploadAdapter != null) {
				uploadAdapter.updateTaskState(4, uploadId, 0, errorMsg);
			}
		} else if (3 == uploadMsgType) {
			// 上传成功需要从上传任务队列移除，然后刷新文件列表
			String uploadId = (String) event.getData("uploadId");
			if(uploadAdapter != null) {
				uploadAdapter.removeTask(uploadId);
			}
			UploadRequestRegistry.requestHandles.remove(uploadId);
			((PersonalOnlineDiskPresenter)presenter).loadFiles(fileName, fileId, fileUid, fileSize, currentUserId, targetUserId, false);
		} else if (5 == uploadMsgType && uploadAdapter != null) {
			uploadAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Extras are written under keys that differ from the parameter names. fileUid goes under
	 * "chatType", fileSize under "groupId", chatType under "creatorId" and creatorId under
	 * "currentUserId". readIntentExtras reads them back in the same pairs. A null context starts
	 * nothing.
	 */
	public static void start(Context context, String pathId, String pathName, String typeName, boolean selectMode, String fileUid,
							 String fileSize, String chatType, String creatorId, String userId) {
		if (context != null) {
			Intent intent = new Intent(context, PersonalOnlineDiskActivity.class);
			intent.putExtra("onlineDiskType", typeName);
			intent.putExtra("mCurrentPathId", pathId);
			intent.putExtra("mCurrentPathName", pathName);
			intent.putExtra("selectMode", selectMode);
			intent.putExtra("chatType", fileUid);
			intent.putExtra("groupId", fileSize);
			intent.putExtra("creatorId", chatType);
			intent.putExtra("currentUserId", creatorId);
			intent.putExtra("targetUserId", userId);
			context.startActivity(intent);
		}
	}

	/**
	 * capacityLimit is divided by 1024 three times and shown with one decimal plus "G". For
	 * example, 5368709120 becomes "5.0G". totalCapacity is formatted by CommonUtils. The title
	 * then reads like "Name(used/5.0G)".
	 */
	@Override
	public void updateStorage(long capacityLimit, long totalCapacity) {
		String maxSize = new DecimalFormat("###0.0").format(capacityLimit / 1024f / 1024f / 1024f) + "G";
		titleBar.setTitle(shareId + "(" + CommonUtils.formatSize(totalCapacity) + "/" + maxSize + ")");
	}

	@Override
	public void showFiles(List<FileVO> files) {
		if(files != null) {
			fileAdapter = new OnlineDiskFileAdapter(files, fileName);
			if (TextUtils.equals("onlineDiskGroup", fileName)){
				fileAdapter.setOwnerId(chatType);
				fileAdapter.setAllowedUsers(((PersonalOnlineDiskPresenter)presenter).getAllowedUsers());
			}
			fileAdapter.setListener(fileItemListener);
			listView.setAdapter(fileAdapter);
		}
	}

	@Override
	public void showUploadTask(UploadTaskVO uploadTaskVO) {
		if(uploadAdapter != null) {
			uploadAdapter.addTask(uploadTaskVO);
		}
	}

	/**
	 * Hides the upload button, the sort/create/multi-select bar and the upload header while search
	 * results are listed.
	 */
	public void showSearchMode() {
		titleBar.hideRightLayout();
		operateLayout.setVisibility(View.GONE);
		if(uploadHeader != null) {
			listView.removeHeaderView(uploadHeader);
		}
	}

	public  void showNormalMode() {
		titleBar.showRightLayout();
		operateLayout.setVisibility(View.VISIBLE);
		if(uploadHeader != null) {
			listView.addHeaderView(uploadHeader);
		}
	}

	@Override
	public void showToast(String msg) {
		ToastUtils.showToastOnUiThread(getActivity(), msg);
	}

	/**
	 * The dialog first sets this activity as click listener on every row, and each row then gets
	 * its own listener. Folders hide send and mail and show share. Files hide share. Delete,
	 * rename and move are shown for both.
	 */
	private void showOperateDialog(final FileVO fileVO) {
		if (fileVO == null) {
			return;
		}
		final Dialog dialog = new Dialog(getActivity(), R.style.TipDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_pan_file_operate);
		TextView descText = (TextView) dialog.findViewById(R.id.pan_operate_title);

		RelativeLayout deleteLayout = (RelativeLayout) dialog.findViewById(R.id.pan_operate_delete);
		RelativeLayout sendLayout = (RelativeLayout) dialog.findViewById(R.id.pan_operate_send);
		RelativeLayout mailLayout = (RelativeLayout) dialog.findViewById(R.id.pan_operate_mail);
		RelativeLayout renameLayout = (RelativeLayout) dialog.findViewById(R.id.pan_operate_rename);
		RelativeLayout shareLayout = (RelativeLayout) dialog.findViewById(R.id.pan_operate_share);
		RelativeLayout moveLayout = (RelativeLayout) dialog.findViewById(R.id.pan_operate_move);
		RelativeLayout cancelLayout = (RelativeLayout) dialog.findViewById(R.id.pan_operate_cancle);

		deleteLayout.setOnClickListener(this);
		sendLayout.setOnClickListener(this);
		mailLayout.setOnClickListener(this);
		renameLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		moveLayout.setOnClickListener(this);
		cancelLayout.setOnClickListener(this);

		// 发送和邮件转发不支持文件夹的情况
		if (TextUtils.equals("dir", fileVO.getFileType())) {
			sendLayout.setVisibility(View.GONE);
			mailLayout.setVisibility(View.GONE);
			shareLayout.setVisibility(View.VISIBLE);
		} else {
			shareLayout.setVisibility(View.GONE);
		}

		descText.setText(fileVO.getName());
		deleteLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				createDeleteDialog(fileVO).show();
			}
		});

		cancelLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		sendLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ToastUtils.showToastRes(getActivity(), R.string.developing);

			}
		});

		mailLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ToastUtils.showToastRes(getActivity(), R.string.developing);
			}
		});

		shareLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ContactHelper.selectMembersToShare(getActivity(), null, null, fileVO);
			}
		});

		renameLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ReNameActivity.start(getActivity(), fileVO, "onlineDiskPersonal");
			}
		});
		// Moving always starts the target picker at the personal disk's root, id "0", with a
		// single-item list and multi mode off.
		moveLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ArrayList<FileVO> list = new ArrayList<FileVO>();
				list.add(fileVO);
				Intent intent = new Intent(getActivity(), MoveFolderOrFileActivity.class);
				intent.putExtra(PanManager.currentPathIdKey, "0");
				intent.putExtra(PanManager.currentPathNameKey, getActivity().getString(R.string.my_online_disk));
				intent.putExtra(PanManager.panTypeKey, PanManager.personalPanType);
				intent.putExtra(PanManager.moveFileListKey, list);
				intent.putExtra(PanManager.multiModeKey, false);
				startActivity(intent);
			}
		});
		dialog.show();

	}

	/**
	 * The same dialog instance is reused. Its OK listener is replaced on each call, so confirming
	 * deletes the file passed most recently. A type other than "file" or "dir" keeps whatever
	 * message the dialog already had.
	 */
	public ConfirmDialog createDeleteDialog(final FileVO fileVO) {

		if (deleteDialog == null) {
			deleteDialog = new ConfirmDialog(getActivity());
		}
		// 设置提示语
		if (TextUtils.equals("file", fileVO.getFileType())) {
			deleteDialog.setMessage(R.string.confirm_delete_from_personal_pan);
		} else {
			if (TextUtils.equals("dir", fileVO.getFileType())) {
				deleteDialog.setMessage(R.string.confirm_delete_dir_from_pan);
			}
		}

		deleteDialog.setTitle(R.string.confirm_tip);
		deleteDialog.setOkListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((PersonalOnlineDiskPresenter)presenter).deleteFile(fileVO);
			}
		});
		return deleteDialog;
	}

	/**
	 * The full loading view is used only for non-pull loads. A pull-to-refresh shows just the
	 * list's own indicator.
	 */
	@Override
	public void showLoading(boolean pullToRefresh) {
		if (!pullToRefresh) {
			showLoading();
		}
	}

	@Override
	public void hideLoading(boolean pullToRefresh) {
		if (!pullToRefresh) {
			hideLoading();
		} else {
			listView.onRefreshComplete();
		}
	}

}
