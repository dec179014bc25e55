/*
 * Drives a file-list screen for an online disk in an MVP setup. loadFiles records its six
 * arguments in current, shows loading and asks the repository for the list. On success it stores
 * the list and the admin ids, then pushes the storage figures and the files to the view. sortFiles
 * reorders that stored list in place, and deleteFile removes one file and reloads with the
 * recorded arguments. searchFiles shows results without storing them, and handleActivityResult
 * queues one upload per returned path. Every call into the view comes after an isViewAttached
 * check, since the view can go away while a request runs.
 */
package com.neusoft.snap.onlinedisk.personalonlinedisk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.snap.onlinedisk.common.OnlineDiskConstants;
import com.neusoft.snap.onlinedisk.model.OnlineDiskApi;
import com.neusoft.snap.onlinedisk.model.OnlineDiskModelImpl;
import com.neusoft.snap.upload.UploadTaskVO;
import com.neusoft.snap.vo.FileVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 个人网盘 presenter
 */
public class PersonalOnlineDiskPresenter extends BasePresenter<PersonalOnlineDiskContract.PersonalDiskView> {
    private OnlineDiskModelImpl repository = new OnlineDiskModelImpl();
    /**
     * Replaced as a whole by each successful load, never merged; getFiles and sortFiles both work
     * on this same list object.
     */
    private List<FileVO> files = new ArrayList<FileVO>();
    private List<String> allowedUsers = new ArrayList<String>();
    // 最近一次加载的参数，删除后按此刷新
    private String[] current;

    /**
     * Only records the arguments in a fixed order (diskType, pathId, chatType, groupId, me,
     * target). deleteFile reads them back by index, so this must have run before any deleteFile
     * call; current is null until then.
     */
    public void loadDiskInfo(String diskType, String pathId, String chatType, String groupId, String me, String target) {
        current = new String[]{diskType, pathId, chatType, groupId, me, target};
    }

    public void loadFiles(String diskType, String pathId, String chatType, String groupId, String me, String target, final boolean pull) {
        if (!isViewAttached()) {
            return;
        }
        loadDiskInfo(diskType, pathId, chatType, groupId, me, target);
        getView().showLoading(pull);
        repository.fetchFileList(diskType, pathId, chatType, groupId, me, target, new OnlineDiskApi.BatchCallback() {
            @Override
            public void onSuccess(List<FileVO> list, List<String> admins, long sizeLimit, long totalUsed) {
                if (!isViewAttached()) {
                    return;
                }
                files = list;
                allowedUsers = admins;
                getView().hideLoading(pull);
                getView().updateStorage(sizeLimit, totalUsed);
                getView().showFiles(files);
            }

            @Override
            public void onFailure(String message) {
                if (!isViewAttached()) {
                    return;
                }
                getView().hideLoading(pull);
                getView().showToast(message);
            }
        });
    }

    public List<FileVO> getFiles() {
        return files;
    }

    public List<String> getAllowedUsers() {
        return allowedUsers;
    }

    public void searchFiles(String diskType, String keyword, String chatType, String groupId, String me, String target) {
        repository.searchFiles(diskType, keyword, chatType, groupId, me, target, new OnlineDiskApi.ListCallback() {
            @Override
            public void onSuccess(List<FileVO> list) {
                if (isViewAttached()) {
                    getView().showFiles(list);
                }
            }

            @Override
            public void onFailure(String msg) {
                if (isViewAttached()) {
                    getView().showToast(msg);
                }
            }
        });
    }

    /**
     * Any order other than SORT_ASC, null included, sorts by upload time descending. The stored
     * list is sorted in place, so results shown by searchFiles are not the list that gets sorted.
     */
    public void sortFiles(String order) {
        Collections.sort(files, TextUtils.equals(OnlineDiskConstants.SORT_ASC, order)
                ? new OnlineDiskConstants.UploadTimeAscComparator() : new OnlineDiskConstants.UploadTimeDescComparator());
        if (isViewAttached()) {
            getView().showFiles(files);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data, String diskType, String pathId,
                                     String chatType, String groupId, String me, String target) {
        // Handles only request code 66 with RESULT_OK and non-null data, and a missing outputList
        // extra also ends it here. Empty paths are skipped, so ["a", ""] queues one upload.
        if (requestCode != 66 || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        List<String> paths = (List<String>) data.getSerializableExtra("outputList");
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            if (!TextUtils.isEmpty(path)) {
                UploadTaskVO task = repository.addUploadJob(path, diskType, pathId, chatType, groupId, me, target);
                if (isViewAttached()) {
                    getView().showUploadTask(task);
                }
            }
        }
    }

    public void deleteFile(FileVO file) {
        List<FileVO> list = new ArrayList<FileVO>();
        list.add(file);
        // The delete uses the diskType of the last load, not anything taken from the file. On
        // success it reloads with pull false using all six recorded arguments, so the list matches
        // the server again.
        repository.deleteFiles(current[0], list, new OnlineDiskApi.SimpleCallback() {
            @Override
            public void onSuccess() {
                loadFiles(current[0], current[1], current[2], current[3], current[4], current[5], false);
            }

            @Override
            public void onFailure(String msg) {
                if (isViewAttached()) {
                    getView().showToast(msg);
                }
            }
        });
    }
}
