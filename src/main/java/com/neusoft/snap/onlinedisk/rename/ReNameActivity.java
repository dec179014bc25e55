/*
 * Reuses its parent's rename screen. start passes the file under "fileVO" and picks the group disk
 * type only when diskType equals "onlineDiskGroup"; any other value, null included, gives the
 * personal type.
 */
package com.neusoft.snap.onlinedisk.rename;

import android.content.Context;
import android.content.Intent;

import com.neusoft.nmaf.contact.PanManager;
import com.neusoft.snap.activities.onlinedisk.RenameFileActivity;
import com.neusoft.snap.vo.FileVO;

/**
 * 个人网盘页面的重命名入口
 */
public class ReNameActivity extends RenameFileActivity {

    public static void start(Context context, FileVO file, String diskType) {
        Intent intent = new Intent(context, ReNameActivity.class);
        intent.putExtra("fileVO", file);
        intent.putExtra(PanManager.panTypeKey, "onlineDiskGroup".equals(diskType) ? PanManager.groupPanType : PanManager.personalPanType);
        context.startActivity(intent);
    }
}
