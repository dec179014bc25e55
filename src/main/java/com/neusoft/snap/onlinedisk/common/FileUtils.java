/*
 * Collects online-disk helpers that share no state except a static list of open activities, which
 * addActivity and removeActivity maintain and finishActivities closes newest first. The other
 * helpers are independent: they broadcast success events through UIEventManager, pick an icon by
 * file extension, build paths under external storage, and turn a server listing JSON into FileVO
 * items with folders before files.
 */
package com.neusoft.snap.onlinedisk.common;

import android.app.Activity;
import android.os.Environment;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.onlinedisk.util.LogUtil;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.vo.FileVO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网盘业务中的所有工具方法
 */
public class FileUtils {

    /**
     * Returns the shared list itself rather than a copy, so passing it to finishActivities empties
     * the shared stack.
     */
    public static List<Activity> getActivityStack() {
        return activityStack;
    }

    /**
     * The contains check, which uses equals, keeps each activity in the list at most once.
     */
    public static void addActivity(Activity activity) {
        if (!activityStack.contains(activity)) activityStack.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * Walks from the last element to the first so the most recently added activity is finished
     * first, then clears the given list; a null list is ignored.
     */
    public static void finishActivities(List<Activity> activities) {
        if (activities != null) {
            for (int i = activities.size() - 1; i >= 0; i--) {
                activities.get(i).finish();
            }
            activities.clear();
        }
    }

    /**
     * Process-wide static list that keeps references to activities until removeActivity or
     * finishActivities drops them.
     */
    private static final List<Activity> activityStack = new ArrayList<Activity>();

    /**
     * Sends an event that carries only its type, with no payload about which files were deleted.
     */
    public static void broadcastMultiDeleteSuccess() {
        UIEvent uiEvent = new UIEvent();
        uiEvent.setType(UIEventType.MultiDeleteFileSuccess);
        UIEventManager.getInstance().broadcast(uiEvent);
    }

    public static void broadcastPanMoveSuccess() {
        UIEvent uiEvent = new UIEvent();
        uiEvent.setType(UIEventType.PanMoveSuccess);
        UIEventManager.getInstance().broadcast(uiEvent);
    }

    //根据文件类型获取与之匹配的文件icon图标
    public static int getFileIconResource(String fileType) {
        // Any type not listed below keeps the generic icon, and matching ignores case, so "DOCX"
        // picks the word icon while "mp3" stays on pan_file_icon.
        int iconResId = R.drawable.pan_file_icon;
        if (CommonUtils.equalsIgnoreCase(fileType, "doc") || CommonUtils.equalsIgnoreCase(fileType, "docx")) {
            iconResId = R.drawable.online_disk_file_detail_word;
        } else if (CommonUtils.equalsIgnoreCase(fileType, "ppt") || CommonUtils.equalsIgnoreCase(fileType, "pptx")) {

            iconResId = R.drawable.online_disk_file_detail_ppt;
        } else if (CommonUtils.equalsIgnoreCase(fileType, "xls") || CommonUtils.equalsIgnoreCase(fileType, "xlsx")) {

            iconResId = R.drawable.online_disk_file_detail_xlsx;
        } else if (CommonUtils.equalsIgnoreCase(fileType, "rar")) {

            iconResId = R.drawable.online_disk_file_detail_rar;
        } else if (CommonUtils.equalsIgnoreCase(fileType, "zip")) {

            iconResId = R.drawable.online_disk_file_detail_zip;
        } else if (CommonUtils.equalsIgnoreCase(fileType, "pdf")) {

            iconResId = R.drawable.online_disk_file_detail_pdf;
        } else if (CommonUtils.equalsIgnoreCase(fileType, "txt")) {
            iconResId = R.drawable.online_disk_file_detail_txt;
        }

        return iconResId;
    }

    /**
     * Builds the same path as getLocalFilePath and, when nothing exists there, creates it together
     * with any missing parents as directories before returning it.
     */
    public static File getLocalFileDir(String filename) {
        File file = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/snap_im/file/" + filename);
        if (!file.exists()) file.mkdirs();
        return file;
    }

    /**
     * Only builds the string and creates nothing; for "a.pdf" it yields the external storage root
     * followed by /snap_im/file/a.pdf.
     */
    public static String getLocalFilePath(String filename) {
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/snap_im/file/" + filename;
    }

    /**
     * Folders from the dir array are added before files from the file array, each in server order.
     * One try covers both loops, so a JSONException, such as one from a missing required key,
     * stops parsing and the items added so far are returned.
     */
    public static List<FileVO> parseFileList(JSONObject fileJson) {

        List<FileVO> fileList = new ArrayList<FileVO>();
        try {

            JSONArray dirJsonArray = JsonUtils.getJSONArray(fileJson, "dir");
            for (int i = 0; i < dirJsonArray.length(); i++) {
                FileVO cloudFileDirMetadata = new FileVO();
                // A non-object element causes a ClassCastException, which the JSONException
                // handler below does not catch.
                JSONObject dirJson = (JSONObject) (dirJsonArray.get(i));
                // fileType marks the item as a folder or a file; for files, the server's own type
                // value goes into setType instead.
                cloudFileDirMetadata.setFileType("dir");
                cloudFileDirMetadata.setFileAmount(dirJson
                        .getString("fileAmount"));
                cloudFileDirMetadata.setId(dirJson.getString("id"));
                cloudFileDirMetadata.setName(dirJson.getString("name"));
                cloudFileDirMetadata.setOrderNumber(dirJson
                        .getString("orderNumber"));
                cloudFileDirMetadata.setOwner(dirJson.getString("owner"));
                cloudFileDirMetadata
                        .setCreator(JsonUtils
                                .getString(dirJson, "creator"));
                cloudFileDirMetadata.setParent(dirJson.getString("parent"));
                fileList.add(cloudFileDirMetadata);
            }

            JSONArray fileJsonArray = JsonUtils.getJSONArray(fileJson, "file");
            for (int i = 0; i < fileJsonArray.length(); i++) {
                FileVO cloudFileFileMetadata = new FileVO();
                JSONObject json_file = (JSONObject) (fileJsonArray.get(i));
                cloudFileFileMetadata.setFileType("file");
                cloudFileFileMetadata.setCompressed(json_file
                        .getString("compressed"));
                cloudFileFileMetadata.setDescription(json_file
                        .getString("description"));
                cloudFileFileMetadata.setId(json_file.getString("id"));
                cloudFileFileMetadata.setUid(json_file.getString("uid"));
                cloudFileFileMetadata.setName(json_file.getString("name"));
                cloudFileFileMetadata.setOwner(json_file.getString("owner"));
                cloudFileFileMetadata.setPath(json_file.getString("path"));
                cloudFileFileMetadata.setPreview(json_file.getString("preview"));
                cloudFileFileMetadata.setPublisherName(json_file
                        .getString("publisherName"));
                cloudFileFileMetadata.setSizeInBytes(json_file
                        .getString("sizeInBytes"));
                cloudFileFileMetadata.setType(json_file.getString("type"));
                cloudFileFileMetadata.setUid(json_file.getString("uid"));
                cloudFileFileMetadata.setUploadTime(json_file
                        .getString("uploadTime"));
                cloudFileFileMetadata.setIsImage(json_file
                        .getString("isImage"));
                fileList.add(cloudFileFileMetadata);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.logError("parseFileListJson", "parseFileListJson err");
        }

        return fileList;
    }

    /**
     * Returns true for every mime value, including null, so no type is filtered out.
     */
    public static boolean isAllowed(String mime) {
        return true;
    }
}
