package com.neusoft.snap.onlinedisk.model;

import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.snap.vo.FileVO;

import java.util.List;

/**
 * Define the api of online disk business, used in android native client.
 */
public interface OnlineDiskApi {

    //检查网盘中的文件是否存在（下载前判断文件是否有变化）
    public void checkFileExist(String module, FileVO operatingMetadata,
                           FailureCallback failureCallback);

    //重命名文件或文件夹
    public void renameFile(String type, FileVO file,
                             String name, SimpleCallback callback);

    //获取文件详情
    public void fetchFileInfo(String fileUid, String chatType, String user1,
                            String user2, ItemCallback callback);

    //下载文件
    public RequestHandle downloadFile(String module, FileVO cloudFileVo,
                                      String shareId, TransferCallback callback);

    //保存文件到个人网盘
    public void saveToPersonalDisk(FileVO cloudFileVo, SimpleCallback callback);

    //通过文件的预览地址下载文件（不验证版本）
    public void downloadPreviewFile(FileVO file, TransferCallback callback);

    //批量移动文件
    public void batchMove(String dirId, String parentDirId,
                          List<FileVO> cloudFileVos, SimpleCallback callback);

    /*
     * 获取文件列表
     */
    public void fetchFileList(String module, String parentId, String type,
                            String groupId, String user1, String user2, BatchCallback callback);

    /**
     * Success delivers the parsed list, and failures arrive as text only.
     */
    public interface ListCallback {
        public void onSuccess(List<FileVO> cloudFileVoList);

        public void onFailure(String msg);
    }

    public interface SimpleCallback {
        public void onSuccess();

        public void onFailure(String msg);
    }

    /**
     * Failures are split into a numeric code and a message. Codes -4001 to -4017 have texts in
     * OnlineDiskConstants.ERROR_MESSAGES.
     */
    public interface FailureCallback {
        public void onErrorCode(int errCode);

        public void onErrorMessage(String msg);
    }

    /**
     * Hooks for one transfer. onSuccess receives a file path. onAuthRequired fires when the local
     * file cannot be created, and onCanceled when the transfer is cancelled.
     */
    public interface TransferCallback {
        public void onAuthRequired();

        /**
         * current and total are longs, so sizes beyond the int range fit.
         */
        public void onProgress(long current, long total);

        public void onSuccess(String filePath);

        public void onFailure(String message);

        public void onCanceled();
    }

    /**
     * Success delivers the folder listing with the admin ids, the size limit and the space used.
     */
    public interface BatchCallback {
        public void onSuccess(List<FileVO> cloudFileVos,
                               List<String> admins, long sizeLimit, long totalUsed);

        public void onFailure(String message);
    }

    /**
     * Results arrive one FileVO at a time rather than as a list.
     */
    public interface ItemCallback {
        public void onItemSuccess(FileVO cloudFileVo);

        public void onFailure(String msg);
    }

}
