/*
 * Loads folder listings and performs the batch move for MoveFileActivity, using a single
 * OnlineDiskModelImpl. loadFiles brackets each request with showLoading and hideLoading, passing
 * the same pullToRefresh flag so the view ends the indicator it started. On a successful move it
 * broadcasts the change and finishes every activity on FileUtils' stack, closing all folder
 * levels. Move failures reach the view through showError.
 */
package com.neusoft.snap.onlinedisk.move;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.snap.onlinedisk.model.OnlineDiskApi;
import com.neusoft.snap.onlinedisk.model.OnlineDiskModelImpl;
import com.neusoft.snap.onlinedisk.common.FileUtils;
import com.neusoft.snap.vo.FileVO;

import java.util.List;

/**
 * 文件移动 presenter
 */
public class MoveFilePresenter extends BasePresenter<MoveFileContract.MoveFileView> {

    /**
     * Package-private, and a new OnlineDiskModelImpl is created for each presenter.
     */
    OnlineDiskApi repository = new OnlineDiskModelImpl();

    /**
     * 加载文件列表
     *
     * @param onlineDiskType 网盘类型
     * @param currentPathId  当前文件夹id
     * @param chatType
     * @param groupId
     * @param currentUserId  当前登陆用户id
     * @param targetUserId
     * @param pullToRefresh
     */
    public void loadFiles(String onlineDiskType, final String currentPathId, final String chatType, final String groupId, String currentUserId, String targetUserId, final boolean pullToRefresh) {
        if (!isViewAttached()) {
            return;
        }
        getView().showLoading(pullToRefresh);
        // The listing comes through repository.fetchFileList. Only the files argument of onSuccess
        // is used, and each call replaces the shown list.
        repository.fetchFileList(onlineDiskType, currentPathId, chatType, groupId, currentUserId, targetUserId, new OnlineDiskApi.BatchCallback() {
            @Override
            public void onSuccess(List<FileVO> files, List<String> admins, long sizeLimit, long totalUsed) {
                if (!isViewAttached()) {
                    return;
                }
                // The list is shown before the loading state ends, so the indicator does not close
                // over an empty list.
                getView().showFileList(files);
                getView().hideLoading(pullToRefresh);
            }

            @Override
            public void onFailure(String message) {
                if (!isViewAttached()) {
                    return;
                }
                // A failed load only ends the loading state. The message is dropped and the
                // previous list stays.
                getView().hideLoading(pullToRefresh);
            }
        });

    }

    /**
     * 文件移动
     *
     * @param onlineDiskType
     * @param currentPathId  移动的目录id
     * @param files
     */
    public void moveFiles(String onlineDiskType, String currentPathId, List<FileVO> files) {
        // There is no view check before calling, and none in onSuccess, because success never
        // touches the view.
        repository.batchMove(onlineDiskType, currentPathId, files, new OnlineDiskApi.SimpleCallback() {
            @Override
            public void onSuccess() {
                // The broadcast goes out before the activity levels are finished. After that, only
                // what FileUtils.getActivityStack returns is closed.
                FileUtils.broadcastPanMoveSuccess();
                FileUtils.finishActivities(FileUtils.getActivityStack());
            }

            @Override
            public void onFailure(String error) {
                if (!isViewAttached()) {
                    return;
                }
                getView().showError(error);
            }
        });
    }


    @Override
    public void destroy() {
    }
}
