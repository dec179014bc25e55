/*
 * start packs the file list and chat context into the Intent, and getDiskType and move read them
 * back. move hands the selection to MoveFileActivity with the same context values.
 */
package com.neusoft.snap.onlinedisk.multiselect;

import android.content.Context;
import android.content.Intent;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.PanManager;
import com.neusoft.snap.activities.onlinedisk.MultiFileActivity;
import com.neusoft.snap.onlinedisk.move.MoveFileActivity;
import com.neusoft.snap.vo.FileVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人网盘页面的多选，移动时进入 MoveFileActivity
 */
public class MultiSelectActivity extends MultiFileActivity {

    public static void start(Context context, List<FileVO> files, String pathId, String pathName, String diskType,
                             String chatType, String groupId, String creatorId, String currentUserId, String targetUserId) {
        Intent intent = new Intent(context, MultiSelectActivity.class);
        // Copied into an ArrayList because putExtra needs a Serializable type and List alone is
        // not one.
        intent.putExtra(PanManager.multiFileListKey, new ArrayList<FileVO>(files));
        intent.putExtra(PanManager.currentPathIdKey, pathId);
        intent.putExtra(PanManager.currentPathNameKey, pathName);
        // A literal key, not a PanManager constant; getDiskType reads the same string, so both
        // must change together.
        intent.putExtra("onlineDiskType", diskType);
        intent.putExtra(PanManager.msgTypeKey, chatType);
        intent.putExtra(PanManager.groupIdKey, groupId);
        intent.putExtra(PanManager.creatorIdKey, creatorId);
        intent.putExtra(PanManager.personalIdKey, currentUserId);
        intent.putExtra(PanManager.targetUserIdKey, targetUserId);
        context.startActivity(intent);
    }

    /**
     * Returns null if the activity was started without this extra.
     */
    @Override
    protected String getDiskType() {
        return getIntent().getStringExtra("onlineDiskType");
    }

    @Override
    protected void move(ArrayList<FileVO> selected) {
        Intent i = getIntent();
        // Starts the move from path id "0" titled my_online_disk, forwarding the chat extras in
        // start's parameter order.
        MoveFileActivity.start(this, selected, "0", getString(R.string.my_online_disk), getDiskType(),
                i.getStringExtra(PanManager.msgTypeKey), i.getStringExtra(PanManager.groupIdKey),
                i.getStringExtra(PanManager.creatorIdKey), i.getStringExtra(PanManager.personalIdKey),
                i.getStringExtra(PanManager.targetUserIdKey));
    }
}
