/*
 * Lets the user pick a destination folder for a set of online disk files. It lists the current
 * folder, opens a new instance of itself when a folder entry is tapped, and on the move button
 * asks MoveFilePresenter to move the carried files into the current folder. Each level registers
 * with FileUtils' activity stack in onCreate and leaves it in onDestroy, so a successful move can
 * finish every level at once. The files and context ids travel through the intent extras written
 * by start and read by readIntentExtras. The listing reloads on every onResume and on pull to
 * refresh.
 */
package com.neusoft.snap.onlinedisk.move;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.onlinedisk.OnlineDiskFileAdapter;
import com.neusoft.snap.onlinedisk.base.BaseOnlineDiskActivity;
import com.neusoft.snap.onlinedisk.common.FileUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.PullToRefreshListViewGai;
import com.neusoft.snap.vo.FileVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件移动父文件夹
 */
public class MoveFileActivity extends BaseOnlineDiskActivity
        implements MoveFileContract.MoveFileView, View.OnClickListener {

    // UI
    private SnapTitleBar titleBar;
    private PullToRefreshListViewGai fileListView;
    private OnlineDiskFileAdapter fileAdapter;
    private TextView moveButton;

    /**
     * These are the files being moved, not the listing on screen. readIntentExtras replaces the
     * list from the intent, and it is passed unchanged to deeper levels and to moveFiles.
     */
    private List<FileVO> fileList = new ArrayList<>();

    @Override
    public BasePresenter createPresenter() {
        return createMovePresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.online_disk_move_act);

        // Registering here lets FileUtils.finishActivities close this level after a successful
        // move.
        FileUtils.addActivity(getActivity());

        findViews();
        setListeners();
        // Runs after findViews because readIntentExtras sets the title on titleBar.
        readIntentExtras(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FileUtils.removeActivity(getActivity());
    }

    public void readIntentExtras(Bundle savedInstanceState) {
        // These are fields of BaseOnlineDiskActivity, and the keys must match those written by
        // start. A missing extra leaves the field null.
        currentPathId = getIntent().getStringExtra("mCurrentPathId");
        currentPathName = getIntent().getStringExtra("mCurrentPathName");
        onlineDiskType = getIntent().getStringExtra("onlineDiskType");
        chatType = getIntent().getStringExtra("chatType");
        groupId = getIntent().getStringExtra("groupId");
        creatorId = getIntent().getStringExtra("creatorId");
        currentUserId = getIntent().getStringExtra("currentUserId");
        targetUserId = getIntent().getStringExtra("targetUserId");
        fileList = (ArrayList<FileVO>) getIntent().getSerializableExtra("fileList");
        titleBar.setTitle(currentPathName);
    }

    public void findViews() {
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        fileListView = (PullToRefreshListViewGai) findViewById(R.id.online_disk_file_list);
        moveButton = (TextView) findViewById(R.id.online_disk_move_tv);

        fileListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public void setListeners() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        moveButton.setOnClickListener(this);

        fileListView.setOnRefreshListener(new PullToRefreshListViewGai.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((MoveFilePresenter) presenter).loadFiles(onlineDiskType, currentPathId, chatType, groupId, currentUserId, targetUserId, true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((MoveFilePresenter) presenter).loadFiles(onlineDiskType, currentPathId, chatType, groupId, currentUserId, targetUserId, false);
    }

    public MoveFilePresenter createMovePresenter() {
        return new MoveFilePresenter();
    }

    @Override
    public void showFileList(List<FileVO> files) {
        // A null listing is ignored, and the previous entries stay on screen.
        if (files == null) {
            return;
        }
        // The adapter is created once, in "onlineDiskMove" mode, with itemListener attached. Later
        // loads only swap its data through updateFiles.
        if (fileAdapter == null) {
            fileAdapter = new OnlineDiskFileAdapter(files, "onlineDiskMove");
            fileAdapter.setListener(itemListener);
            fileListView.setAdapter(fileAdapter);
        } else {
            fileAdapter.updateFiles(files);
        }
    }

    @Override
    public void showError(String message) {
        ToastUtils.showToastOnUiThread(getActivity(), message);
    }

    @Override
    public void showLoading(boolean pullToRefresh) {
        // Pull loads do not show the loading indicator. They are ended through onRefreshComplete
        // in hideLoading.
        if (!pullToRefresh) {
            showLoading();
        }
    }

    @Override
    public void hideLoading(boolean pullToRefresh) {
        if (!pullToRefresh) {
            hideLoading();
        } else {
            // A pull load only needs the refresh header closed, since showLoading never opened the
            // dialog for it.
            fileListView.onRefreshComplete();
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.online_disk_move_tv == v.getId()) {
            ((MoveFilePresenter) presenter).moveFiles(onlineDiskType, currentPathId, fileList);
        }
    }


    /**
     * 文件夹的操作回调
     */
    private OnlineDiskFileAdapter.FileActionListener itemListener = new OnlineDiskFileAdapter.FileActionListener() {

        @Override
        public void onItemMoreClick(View view, FileVO bean, int position) {
        }

        @Override
        public void onItemClick(View view, final FileVO bean, int position) {
            if (bean != null) {
                // A "dir" entry opens another level for that folder and carries the same fileList
                // and context ids. "file" entries and any other type do nothing.
                if (TextUtils.equals("dir", bean.getFileType())) {
                    //如果是文件夹点击可以进入并跳转到下一级文件夹
                    MoveFileActivity.start(getActivity(), fileList, bean.getId(), bean.getName(), onlineDiskType, chatType, groupId, creatorId, currentUserId, targetUserId);
                } else if (TextUtils.equals("file", bean.getFileType())) {
                    //文件在此界面不做处理
                    return;
                }
            }
        }

    };


    /**
     * The caller's list must really be an ArrayList, because the cast at putExtra throws
     * ClassCastException for other List types. A null context starts nothing.
     */
    public static void start(Context context, List<FileVO> fileList, String currentPathId, String currentPathName,
                             String onlineDiskType, String chatType, String groupId, String creatorId, String currentUserId, String targetUserId) {
        if (context != null) {
            Intent intent = new Intent(context, MoveFileActivity.class);
            intent.putExtra("fileList", (ArrayList<FileVO>) fileList);// 文件列表
            intent.putExtra("onlineDiskType", onlineDiskType);
            intent.putExtra("mCurrentPathId", currentPathId); // 当前文件夹id
            intent.putExtra("mCurrentPathName", currentPathName); // 当前文件夹名称
            intent.putExtra("chatType", chatType);
            intent.putExtra("groupId", groupId);
            intent.putExtra("creatorId", creatorId);
            intent.putExtra("currentUserId", currentUserId);
            intent.putExtra("targetUserId", targetUserId);
            context.startActivity(intent);
        }
    }
}
