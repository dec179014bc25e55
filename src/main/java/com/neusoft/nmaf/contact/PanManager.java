/*
 * Holds process-wide static state for the online-disk screens: shared extra key names, a size
 * limit, error codes, a list of open activities and a single file-selection callback. Screens join
 * the list with pushActivity and leave with removeActivity; notifyFilesChanged hands selected
 * files, together with that same list, to whichever callback was set last, and finishActivities
 * closes a list of activities and empties it. Each broadcast method sends one type of UIEvent
 * through UIEventManager.
 */
package com.neusoft.nmaf.contact;

import android.app.Activity;

import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.activities.onlinedisk.OnlineDiskCallback;
import com.neusoft.snap.vo.FileVO;

import java.util.ArrayList;
import java.util.List;

public class PanManager {

    /**
     * 当前路径的key值
     */
    public static String currentPathIdKey = "currentPathId";

    /**
     * 当前路径名的key值
     */
    public static String currentPathNameKey = "currentPathName";

    /**
     * 移动文件时移动去的目标id key
     */
    public static String moveUidListKey = "moveUIdList";

    /**
     * 移动的文件列表 key
     */
    public static String moveFileListKey = "moveFileList";

    /**
     * 多选时选中的文件列表 key
     */
    public static String multiFileListKey = "multiFileList";

    /**
     * 当前文件的路径key
     */
    public static String filePathKey = "filePath";

    /**
     * 当前文件的名称key
     */
    public static String fileNameKey = "fileName";

    /**
     * 当前文件的父目录名key
     */
    public static String parentFileNameKey = "parentFileName";

    /**
     * 当前的文件是否根目录 key
     */
    public static String isRootKey = "isRoot";

    /**
     * 当前选择的文件路径列表 key
     */
    public static String selectedFilePathListKey = "selectedFilePathList";

    /**
     * 文件排序asc
     */
    public static String sortAscKey = "asc";

    /**
     * 文件排序desc
     */
    public static String sortDescKey = "desc";

    /**
     * 区分个人网盘，还是群网盘
     */
    public static String panTypeKey = "panType";

    /**
     * 个人网盘类型值
     */
    public static String personalPanType = "personalPan";

    /**
     * 群网盘类型值
     */
    public static String groupPanType = "groupPan";

    /**
     * 群id Key
     */
    public static String groupIdKey = "groupId";

    /**
     * 创建者id
     */
    public static String creatorIdKey = "creatorId";

    /**
     * 用户id Key
     */
    public static String personalIdKey = "personalId";

    /**
     * 聊天对象id Key
     */
    public static String targetUserIdKey = "targetUserId";

    /**
     * 消息类型
     */
    public static String msgTypeKey = "msgType";

    /**
     * 多选模式
     */
    public static String multiModeKey = "multiMode";

    /**
     * 网盘发送模式
     */
    public static String panSendModeKey = "panSendMode";

    /**
     * 最大的文件大小
     */
    public static long MAX_FILE_SIZE = 50 * 1024 * 1024;

    /**
     * 网盘文件回调
     */
    private static OnlineDiskCallback onlineDiskListener;

    /**
     * Negative error codes whose field names repeat their magnitude, e.g. errorCode4003 is -4003;
     * there are no entries for 4018 or 4019.
     */
    public static class ErrorCodes {

        public static int errorCode4001 = -4001;

        public static int errorCode4002 = -4002;

        public static int errorCode4003 = -4003;

        public static int errorCode4004 = -4004;

        public static int errorCode4005 = -4005;

        public static int errorCode4006 = -4006;

        public static int errorCode4007 = -4007;

        public static int errorCode4008 = -4008;

        public static int errorCode4009 = -4009;

        public static int errorCode4010 = -4010;

        public static int errorCode4011 = -4011;

        public static int errorCode4012 = -4012;

        public static int errorCode4013 = -4013;

        public static int errorCode4014 = -4014;

        public static int errorCode4015 = -4015;

        public static int errorCode4016 = -4016;

        public static int errorCode4017 = -4017;

        public static int errorCode4020 = -4020;
    }

    /**
     * 管理Activity
     */
    private static final List<Activity> activityStack = new ArrayList<Activity>();

    /**
     * Returns the live shared list, not a copy, so changes by the caller affect every other user
     * of it.
     */
    public static List<Activity> getActivityStack() {
        return activityStack;
    }

    public static void pushActivity(Activity activity) {
        // An activity already in the list is not added again, so repeated pushes leave one entry.
        if (!activityStack.contains(activity))
            activityStack.add(activity);
    }

    public static void removeActivity(Activity activity) {
        // Removing an activity that isn't in the list does nothing.
        activityStack.remove(activity);
    }

    public static void broadcastCreateFolderSuccess() {
        // Each broadcast sends a fresh UIEvent with only its type set; no payload such as a file
        // or folder id is attached.
        UIEvent event = new UIEvent();
        event.setType(UIEventType.CreateFolderSuccess);
        UIEventManager.getInstance().broadcast(event);
    }

    public static void broadcastMultiDeleteSuccess() {
        UIEvent event = new UIEvent();
        event.setType(UIEventType.MultiDeleteFileSuccess);
        UIEventManager.getInstance().broadcast(event);
    }

    public static void broadcastPanMoveSuccess() {
        UIEvent event = new UIEvent();
        event.setType(UIEventType.PanMoveSuccess);
        UIEventManager.getInstance().broadcast(event);
    }

    public static void broadcastRenameFileSuccess() {
        UIEvent event = new UIEvent();
        event.setType(UIEventType.RenameFileSuccess);
        UIEventManager.getInstance().broadcast(event);
    }

    public static void broadcastDeleteFileSuccess() {
        UIEvent event = new UIEvent();
        event.setType(UIEventType.DeleteFileSuccess);
        UIEventManager.getInstance().broadcast(event);
    }

    /**
     * 结束列表中的Activity
     */
    public static void finishActivities(List<Activity> activityList) {
        if (activityList != null) {
            // Walks from the end so the most recently added activity is finished first, then
            // clears the passed list; passing getActivityStack() empties the shared list too. Null
            // does nothing.
            for (int i = activityList.size() - 1; i >= 0; i--) {
                activityList.get(i).finish();
            }
            activityList.clear();
        }
    }

    public static void setOnlineDiskListener(OnlineDiskCallback onlineDiskListener) {
        // One listener slot: a new call replaces the previous listener and null turns
        // notifications off; the listener stays referenced statically until replaced.
        PanManager.onlineDiskListener = onlineDiskListener;
    }

    public static void notifyFilesChanged(List<FileVO> files) {
        // Without a listener the files are dropped silently; otherwise the listener also receives
        // the current activity list.
        if (onlineDiskListener != null) {
            onlineDiskListener.onFilesSelected(files, getActivityStack());
        }
    }

    public static void notifyFileChanged(FileVO file) {
        // Wraps a single file in a one-element list so both notify paths reach the same callback
        // method.
        List<FileVO> files = new ArrayList<FileVO>(1);
        files.add(file);
        notifyFilesChanged(files);
    }

    public static boolean isOfficeDocument(String type) {
        // Matches eight extensions, trimmed and case-insensitive, so " DOCX " matches; the
        // extension must come without a leading dot, and null returns false.
        return CommonUtils.equalsIgnoreCase(type, "pdf") || CommonUtils.equalsIgnoreCase(type, "doc") || CommonUtils.equalsIgnoreCase(type, "docx")
                || CommonUtils.equalsIgnoreCase(type, "xlsx") || CommonUtils.equalsIgnoreCase(type, "ppt") || CommonUtils.equalsIgnoreCase(type, "pptx")
                || CommonUtils.equalsIgnoreCase(type, "xls") || CommonUtils.equalsIgnoreCase(type, "txt");
    }
}
