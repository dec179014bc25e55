/*
 * Lets the user tick several online-disk files and then move or delete them together. onCreate
 * shows the file names in a multiple-choice list in the same order as files, so a checked position
 * indexes straight back into files. onClick gathers the checked files. A move hands them to
 * MoveFolderOrFileActivity and finishes. A delete asks for confirmation, calls
 * OnlineDiskModelImpl.deleteFiles and broadcasts success through PanManager.
 */
package com.neusoft.snap.activities.onlinedisk;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.PanManager;
import com.neusoft.snap.onlinedisk.model.OnlineDiskApi;
import com.neusoft.snap.onlinedisk.model.OnlineDiskModelImpl;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.vo.FileVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 网盘文件多选：批量删除、批量移动
 */
public class MultiFileActivity extends NmafFragmentActivity implements View.OnClickListener {
    /**
     * Files passed in by the caller; index i matches list row i.
     */
    protected ArrayList<FileVO> files;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_file);
        files = (ArrayList<FileVO>) getIntent().getSerializableExtra(PanManager.multiFileListKey);
        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getIntent().getStringExtra(PanManager.currentPathNameKey));
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        List<String> names = new ArrayList<String>();
        for (FileVO file : files) {
            names.add(file.getName());
        }
        listView = (ListView) findViewById(R.id.multi_file_list);
        // Multiple-choice mode is what makes getCheckedItemPositions in onClick report the ticked
        // rows.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        findViewById(R.id.multi_file_delete).setOnClickListener(this);
        findViewById(R.id.multi_file_move).setOnClickListener(this);
    }

    /**
     * Only an exact match with PanManager.groupPanType selects the group disk. Any other value, or
     * a missing extra, gives the personal disk.
     */
    protected String getDiskType() {
        return PanManager.groupPanType.equals(getIntent().getStringExtra(PanManager.panTypeKey)) ? "onlineDiskGroup" : "onlineDiskPersonal";
    }

    protected void move(ArrayList<FileVO> selected) {
        // Copying the current intent keeps its extras, such as the pan type, for the move screen.
        // The path id is set to "0", the title string is chosen by disk type, and multi mode is
        // switched on.
        Intent intent = new Intent(getIntent());
        intent.setClass(this, MoveFolderOrFileActivity.class);
        intent.putExtra(PanManager.currentPathIdKey, "0");
        intent.putExtra(PanManager.currentPathNameKey, getString("onlineDiskGroup".equals(getDiskType()) ? R.string.share_group_file : R.string.my_online_disk));
        intent.putExtra(PanManager.moveFileListKey, selected);
        intent.putExtra(PanManager.multiModeKey, true);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        final ArrayList<FileVO> selected = new ArrayList<FileVO>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        // Rows that were never touched read as false from the SparseBooleanArray. Example: with
        // three files and rows 0 and 2 ticked, selected holds files 0 and 2.
        for (int i = 0; i < files.size(); i++) {
            if (checked.get(i)) {
                selected.add(files.get(i));
            }
        }
        // Both buttons do nothing when no row is ticked.
        if (selected.isEmpty()) {
            return;
        }
        if (v.getId() == R.id.multi_file_move) {
            move(selected);
            // This screen closes right after it starts the move screen.
            finish();
            return;
        }
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(R.string.confirm_tip);
        dialog.setMessage(R.string.confirm_delete_from_personal_pan);
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showLoading();
                // The network call starts only after the user confirms. On failure the message is
                // shown and the screen stays open with its ticks intact.
                new OnlineDiskModelImpl().deleteFiles(getDiskType(), selected, new OnlineDiskApi.SimpleCallback() {
                    @Override
                    public void onSuccess() {
                        hideLoading();
                        PanManager.broadcastMultiDeleteSuccess();
                        finish();
                    }

                    @Override
                    public void onFailure(String msg) {
                        hideLoading();
                        ToastUtils.showToastOnUiThread(MultiFileActivity.this, msg);
                    }
                });
            }
        });
        dialog.show();
    }
}
