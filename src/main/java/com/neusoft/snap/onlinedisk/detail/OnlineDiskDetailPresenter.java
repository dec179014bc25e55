/*
 * Drives the file detail screen: it loads the file's info, chooses between an open and a download
 * layout by comparing a local copy's size, downloads the file and saves it to the personal disk.
 * Downloading runs either through downloadFile, which first asks repository.checkFileExist and
 * downloads only on result 1, or through startDownload, which downloads at once. Both download
 * paths forward each TransferCallback event to the matching view method. Every callback checks
 * isViewAttached before touching the view, so results that arrive after the view detaches are
 * dropped. destroy cancels the handle kept in downloadRequest and the static
 * AiSearchHelper.request.
 */
package com.neusoft.snap.onlinedisk.detail;

import android.content.Context;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.contact.PanManager;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.snap.aisearch.AiSearchHelper;
import com.neusoft.snap.onlinedisk.model.OnlineDiskApi;
import com.neusoft.snap.onlinedisk.model.OnlineDiskModelImpl;
import com.neusoft.snap.onlinedisk.common.FileUtils;
import com.neusoft.snap.utils.EventTracker;
import com.neusoft.snap.utils.IntentUtils;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.vo.FileVO;

import java.io.File;

public class OnlineDiskDetailPresenter extends BasePresenter<FileDetailContract.FileDetailView> {
    /**
     * Each presenter builds its own OnlineDiskModelImpl, and every server call in this class goes
     * through it.
     */
    private OnlineDiskApi repository = new OnlineDiskModelImpl();
    /**
     * Kept so destroy can cancel the transfer started by downloadFile. Each call overwrites it,
     * so only the latest one is cancelled. startDownload does not store its handle here.
     */
    private RequestHandle downloadRequest;

    /**
     * 下载文件
     *
     * @param mode
     * @param fileVO   当前要下载的文件
     * @param shareId
     */
    public void downloadFile(final String mode, final FileVO fileVO, final String shareId) {
        //下载文件前先判断文件是否有变化
        if (!isViewAttached() || fileVO == null) {
            return;
        }
        // The download is only started inside this callback, so nothing is fetched until
        // repository.checkFileExist answers with a result code.
        repository.checkFileExist(mode, fileVO, new OnlineDiskApi.FailureCallback() {
            @Override
            public void onErrorCode(int result) {
                if (!isViewAttached()) {
                    return;
                }

                // Result codes: 1 starts the transfer, 0 reports that the file no longer exists,
                // and PanManager.ErrorCodes.errorCode4020 reports missing rights. Any other value
                // falls through with no view call, so the view keeps its current state.
                // showDownloading is called only on the 1 branch, so the other branches never
                // leave a downloading indicator to clear.
                if (1 == result) { //当前文件没有发生变化可以下载
                    getView().showDownloading();
                    // The handle is stored as soon as the transfer starts, so a destroy that
                    // happens mid-download can cancel it.
                    downloadRequest = repository.downloadFile(mode, fileVO, shareId, new OnlineDiskApi.TransferCallback() {
                        @Override
                        public void onAuthRequired() {
                            if (!isViewAttached()) {
                                return;
                            }
                            // onAuthRequired is routed to onAuthRequired and onCanceled to
                            // onDownloadCanceled. Keep the view's handlers in step if these
                            // mappings change.
                            getView().onAuthRequired();
                        }

                        @Override
                        public void onSuccess(String s) {
                            if (!isViewAttached()) {
                                return;
                            }
                            getView().onDownloadSuccess(s);
                        }

                        @Override
                        public void onFailure(String s) {
                            if (!isViewAttached()) {
                                return;
                            }
                            getView().onDownloadFailed(s);

                        }

                        @Override
                        public void onProgress(long current, long total) {
                            if (!isViewAttached()) {
                                return;
                            }
                            getView().updateDownloadProgress(current, total);

                        }

                        @Override
                        public void onCanceled() {
                            if (!isViewAttached()) {
                                return;
                            }
                            getView().onDownloadCanceled();

                        }
                    });
                } else if (result == 0) { //当前文件已经发生变化则不能再下载
                    // The 0 and 4020 branches report through onDownloadFailed even though no
                    // download was shown as started.
                    getView().onDownloadFailed(StringResources.getString(R.string.online_disk_file_not_exist));
                } else if (PanManager.ErrorCodes.errorCode4020 == result) { //对微盘没有权限
                    getView().onDownloadFailed(StringResources.getString(R.string.online_disk_no_auth));
                }
            }

            @Override
            public void onErrorMessage(String msg) {
                if (!isViewAttached()) {
                    return;
                }
                // The server's msg is ignored, and the view gets the generic download-failed text.
                getView().onDownloadFailed(StringResources.getString(R.string.online_disk_download_failed));
            }
        });
        // The event is recorded as soon as the check is issued, before any result arrives. It
        // therefore counts attempts that later end in "file not exist" or "no auth". The early
        // return at the top skips it.
        EventTracker.trackEvent("DOWNLOAD_FILE");
    }


    /**
     * 加载文件详情信息
     *
     * @param fileUid
     * @param chatType
     * @param currentUserId
     * @param targetUserId
     */
    public void loadFileDetail(final String fileUid, String chatType, String currentUserId, String targetUserId) {
        if (!isViewAttached()) {
            return;
        }
        // showLoading(false) here is paired with hideLoading(false) in both callbacks below, so
        // the same flag opens and closes the loading state.
        getView().showLoading(false);
        repository.fetchFileInfo(fileUid, chatType, currentUserId, targetUserId, new OnlineDiskApi.ItemCallback() {
            @Override
            public void onItemSuccess(FileVO currentFile) {
                if (!isViewAttached()) {
                    return;
                }
                getView().hideLoading(false);
                // The loading state ends before the info is shown, so the view renders the file
                // with no overlay still up.
                getView().showFileInfo(currentFile);
            }

            @Override
            public void onFailure(String error) {
                if (!isViewAttached()) {
                    return;
                }
                getView().hideLoading(false);
                // On failure the repository's error text goes straight to a toast, and the detail
                // fields stay as they were.
                getView().showToast(error);
            }
        });

    }


    /**
     * 检查文件是否存在于本地
     *
     * @param fileVO
     */
    public void checkFileExists(final FileVO fileVO) {
        // 检查权限配置
        if (!UserProfileManager.getInstance().isPanPermitted()) {
            // This permission check runs before the null and view checks. When it fails, the
            // method returns silently and neither layout is chosen.
            return;
        }

        if (fileVO == null) {
            return;
        }

        // 判断本地文件是否已经存在
        boolean isExists = false;
        File localFile; // 本地文件
        try {
            // The expected local copy is FileUtils.getLocalFilePath(id) joined with the file's
            // name.
            String path = FileUtils.getLocalFilePath(fileVO.getId())
                    + File.separator + fileVO.getName();
            localFile = new File(path);
            // A copy counts only when its length matches the server size exactly. For example,
            // sizeInBytes 2048 with a 2048-byte local file shows the open layout, while a partial
            // 1024-byte file shows the download layout.
            if (localFile.exists() && CommonUtils.toLong(fileVO.getSizeInBytes()) == localFile.length()) {
                isExists = true;
            }
        } catch (Exception e) {
            // Any exception here leaves isExists false, so a failed lookup falls back to the
            // download layout.
            e.printStackTrace();
        }
        // The view is checked only after the file I/O, just before it is used.
        if (!isViewAttached()) {
            return;
        }
        if (isExists) {
            getView().showOpenLayout();
        } else {
            getView().showDownloadLayout();
        }
    }

    /**
     * 保存文件到网盘
     *
     * @param currentFile
     */
    public void saveToDisk(final FileVO currentFile) {
        if (currentFile == null) {
            return;
        }

        if (!isViewAttached()) {
            return;
        }

        getView().showLoading(false);

        // Both outcomes end the loading state with hideLoading(false) before reporting. On
        // success the "has save" message is shown, and on failure the error text is shown.
        repository.saveToPersonalDisk(currentFile, new OnlineDiskApi.SimpleCallback() {
            @Override
            public void onSuccess() {
                if (!isViewAttached()) {
                    return;
                }
                getView().hideLoading(false);
                getView().showMessage(StringResources.getString(R.string.online_disk_has_save));
            }

            @Override
            public void onFailure(String error) {
                if (!isViewAttached()) {
                    return;
                }
                getView().hideLoading(false);
                getView().showErrorMessage(error);
            }
        });
    }

    /**
     * Opens the local copy with an outside app. It needs no attached view, so only a null fileVO
     * or context stops it.
     */
    public void openFile(FileVO fileVO, Context context) {
        if (fileVO == null || context == null) {
            return;
        }
        // The file is resolved as FileUtils.getLocalFileDir(id)/name and passed to
        // IntentUtils.openFile. A failure is printed only, and the view is not told.
        File file = new File(FileUtils.getLocalFileDir(fileVO.getId()), fileVO.getName());
        try {
            IntentUtils.openFile(context, file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载文件，不验证版本
     *
     * @param fileVO
     */
    public void startDownload(final FileVO fileVO) {
        // Unlike downloadFile, this runs no version check. The transfer starts at once through
        // repository.downloadPreviewFile, and its handle is not stored.
        if (!isViewAttached() || fileVO == null) {
            return;
        }
        getView().showDownloading();
        // The callbacks mirror those in downloadFile, so the view handles both download paths the
        // same way.
        repository.downloadPreviewFile(fileVO, new OnlineDiskApi.TransferCallback() {
            @Override
            public void onAuthRequired() {
                if (!isViewAttached()) {
                    return;
                }
                getView().onAuthRequired();
            }

            @Override
            public void onSuccess(String s) {
                if (!isViewAttached()) {
                    return;
                }
                getView().onDownloadSuccess(s);
            }

            @Override
            public void onFailure(String s) {
                if (!isViewAttached()) {
                    return;
                }
                getView().onDownloadFailed(s);

            }

            @Override
            public void onProgress(long current, long total) {
                if (!isViewAttached()) {
                    return;
                }
                getView().updateDownloadProgress(current, total);

            }

            @Override
            public void onCanceled() {
                if (!isViewAttached()) {
                    return;
                }
                getView().onDownloadCanceled();

            }
        });
        // Uses the same event name as downloadFile, so the two paths are not told apart in
        // tracking.
        EventTracker.trackEvent("DOWNLOAD_FILE");
    }

    @Override
    public void destroy() {
        if (downloadRequest != null) {
            // Only the handle from the latest downloadFile call is cancelled, with cancel(true).
            // downloadRequest is not reset to null afterwards.
            downloadRequest.cancel(true);
        }

        // AiSearchHelper.request is a shared static that nothing in this class starts. It is
        // cleared after cancelling so a later destroy elsewhere does not cancel it again.
        if (AiSearchHelper.request != null) {
            AiSearchHelper.request.cancel(true);
            AiSearchHelper.request = null;
        }
    }
}
