package com.neusoft.snap.onlinedisk.base;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.onlinedisk.common.OnlineDiskConstants;

/**
 * 网盘相关Activity的基类，SnapBaseMvpActivity的封装
 *
 * @param <V> View
 * @param <T> Presenter
 * @see SnapBaseMvpActivity
 */
public abstract class BaseOnlineDiskActivity<V, T extends BasePresenter<V>>
        extends SnapBaseMvpActivity<V, T> {
    //当前用户ID
    protected String currentUserId;
    //目标用户ID
    protected String targetUserId;
    //Chat类型
    protected String chatType;
    //文件夹ID
    protected String fileId;
    //分享Id
    protected String shareId;
    //当前显示模式
    protected String diskMode = OnlineDiskConstants.SORT_DESC;
    protected String currentPathId, currentPathName, onlineDiskType, groupId, creatorId;
    //文件UID
    protected String fileUid;
    //文件大小
    protected String fileSize;
    //文件名称
    protected String fileName;
}
