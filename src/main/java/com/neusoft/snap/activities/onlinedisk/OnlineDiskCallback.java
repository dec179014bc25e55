/*
 * Callback that receives the files picked from the online disk, together with a list of
 * activities.
 */
package com.neusoft.snap.activities.onlinedisk;

import android.app.Activity;

import com.neusoft.snap.vo.FileVO;

import java.util.List;

/**
 * 网盘选择文件回调（聊天中从网盘发送文件）
 */
public interface OnlineDiskCallback {
    void onFilesSelected(List<FileVO> files, List<Activity> activities);
}
